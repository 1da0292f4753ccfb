package com.fennolor.art.studio.textsticker;

/**
 * The text editor's fonts, as asset paths.
 */
public class FontNames {
    public static final String[] fonts = {
            "fonts/text_light.ttf",
            "fonts/text_serif.ttf",
            "fonts/text_mono.ttf",
            "fonts/text_mono_bold.ttf"
    };
}
