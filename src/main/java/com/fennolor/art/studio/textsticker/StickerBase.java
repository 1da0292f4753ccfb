package com.fennolor.art.studio.textsticker;

import android.graphics.Matrix;

import com.fennolor.art.studio.decorate.DecorateData;
import com.fennolor.art.studio.decorate.DecorateMatrix;

/**
 * A text layer's placement, as DecorateData under the text sticker's names: its transform is the
 * canvas matrix, its inverse transform the view matrix.
 */
public abstract class StickerBase extends DecorateData {
    public abstract StickerMatrix getTransform();

    public abstract StickerMatrix getInverseTransform();

    public abstract void updateInverseTransform(Matrix originalTransform);

    @Override
    public DecorateMatrix getCanvasMatrix() {
        return getTransform();
    }

    @Override
    public DecorateMatrix getViewMatrix() {
        return getInverseTransform();
    }

    @Override
    public void updateMatrix(Matrix photoTransform) {
        updateInverseTransform(photoTransform);
    }

    /** True while the transform is unset or identity. */
    public boolean isMatrixEmpty() {
        return getTransform() == null || getTransform().isIdentity();
    }
}
