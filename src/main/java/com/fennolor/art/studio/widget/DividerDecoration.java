/*
 * Separates the rows of a vertical RecyclerView. getItemOffsets reserves the divider's intrinsic
 * height above every item after adapter position 0. onDraw paints the divider into that gap above
 * each attached child after the first, between the list's left and right padding.
 */
package com.fennolor.art.studio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable between the rows of a vertical list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no gap, and neither does a view with no adapter position (-1).
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The divider's bottom edge is the child's top, so it fills the space reserved above
            // the child.
            int bottom = child.getTop();
            divider.setBounds(parent.getPaddingLeft(), bottom - divider.getIntrinsicHeight(),
                    parent.getWidth() - parent.getPaddingRight(), bottom);
            divider.draw(canvas);
        }
    }
}
