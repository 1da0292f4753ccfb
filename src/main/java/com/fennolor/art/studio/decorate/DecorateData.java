package com.fennolor.art.studio.decorate;

import android.graphics.Matrix;

/**
 * Where a layer sits: its canvas matrix places it on screen; its view matrix places it on the
 * photo (the canvas matrix with the photo's transform taken out), null until the first update.
 */
public class DecorateData {
    private DecorateMatrix canvasMatrix = new DecorateMatrix();
    private DecorateMatrix viewMatrix;

    public DecorateMatrix getCanvasMatrix() {
        return canvasMatrix;
    }

    public DecorateMatrix getViewMatrix() {
        return viewMatrix;
    }

    /** Takes the photo's current transform out of the canvas matrix; null changes nothing. */
    public void updateMatrix(Matrix photoTransform) {
        if (photoTransform == null) return;
        DecorateMatrix result = new DecorateMatrix();
        photoTransform.invert(result);
        result.preConcat(getCanvasMatrix());
        viewMatrix = result;
    }
}
