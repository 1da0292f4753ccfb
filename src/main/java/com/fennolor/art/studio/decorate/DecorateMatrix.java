package com.fennolor.art.studio.decorate;

import android.graphics.Matrix;

/**
 * The transform of a sticker or text layer.
 */
public class DecorateMatrix extends Matrix {
    public DecorateMatrix() {
    }

    public DecorateMatrix(Matrix src) {
        super(src);
    }
}
