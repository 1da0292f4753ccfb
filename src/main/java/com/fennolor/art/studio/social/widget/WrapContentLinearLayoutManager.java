/*
 * A LinearLayoutManager built from a context, an orientation and a reverse-layout flag, all passed
 * straight to the base class without overriding anything.
 */
package com.fennolor.art.studio.social.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The social lists' LinearLayoutManager.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
