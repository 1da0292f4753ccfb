package com.fennolor.art.studio.textsticker;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each loaded once.
 */
public class TypefaceLoader {
    private static final Map<String, Typeface> cache = new HashMap<>();

    /** Null when the asset can't be read as a font. */
    public static synchronized Typeface getTypeface(Context context, String path) {
        if (!cache.containsKey(path)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                typeface = null;
            }
            cache.put(path, typeface);
        }
        return cache.get(path);
    }
}
