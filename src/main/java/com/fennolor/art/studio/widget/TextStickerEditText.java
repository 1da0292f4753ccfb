/*
 * Hands both standard view constructors straight to EditText, so it can be built in code or
 * inflated from a layout and behaves as a plain EditText.
 */
package com.fennolor.art.studio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text editor's input field.
 */
public class TextStickerEditText extends EditText {
    public TextStickerEditText(Context context) {
        super(context);
    }

    public TextStickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
