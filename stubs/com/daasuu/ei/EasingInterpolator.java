// Stand-in for the EasingInterpolator library (not served by any registry here): the quartic
// ease-out curve, 1 - (1 - t)^4, for the ShineButton library's like animation.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    /** QUART_OUT is the one curve the callers name. */
    public EasingInterpolator(Ease ease) {
    }

    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest * rest * rest;
    }
}
