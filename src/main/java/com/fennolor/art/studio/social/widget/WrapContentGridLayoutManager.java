/*
 * A GridLayoutManager built from a context and span count, which it passes straight to the base
 * class without overriding anything.
 */
package com.fennolor.art.studio.social.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The profile's posts grid layout manager.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {
    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
