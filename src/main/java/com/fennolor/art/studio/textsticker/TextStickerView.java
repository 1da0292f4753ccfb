/*
 * Shows a TextSticker as a DecorateView layer, measuring and drawing it through TextManager with
 * the screen width. Touches go to DecorateView first. This class only watches them to tell a tap
 * on an already selected layer apart from a first tap or a drag. For that tap it runs the edit
 * callback.
 */
package com.fennolor.art.studio.textsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.fennolor.art.studio.decorate.DecorateData;
import com.fennolor.art.studio.decorate.DecorateView;
import com.fennolor.art.studio.decorate.TextManager;

/**
 * A text layer over the photo. A tap on it while it is selected opens it in the text editor.
 */
public class TextStickerView extends DecorateView {
    private TextSticker textData;
    private Runnable editListener;
    private boolean wasSelected;
    private float downX, downY;

    public TextStickerView(Context context, TextSticker textData, Bitmap removeIcon, Bitmap scaleIcon) {
        super(context);
        this.textData = textData;
        setIcons(removeIcon, scaleIcon);
    }

    public TextSticker getTextData() {
        return textData;
    }

    public void setTextData(TextSticker textData) {
        this.textData = textData;
        // invalidate makes the layer redraw from the new data.
        invalidate();
    }

    public void setOnEditListener(Runnable editListener) {
        this.editListener = editListener;
    }

    public void setOnSelectedListener(OnSelectListener listener) {
        setOnSelectListener(listener);
    }

    @Override
    public DecorateData getData() {
        return textData;
    }

    @Override
    protected RectF getContentBounds() {
        return TextManager.measureText(textData, getResources().getDisplayMetrics().widthPixels);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        TextManager.drawText(canvas, textData, getResources().getDisplayMetrics().widthPixels);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The selection state is captured before super handles the down. This way the tap that
            // selects a layer does not also open the editor; only a later tap does.
            wasSelected = isSelected();
            downX = event.getX();
            downY = event.getY();
        }
        boolean handled = super.onTouchEvent(event);
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The edit callback runs only when super consumed the event, the layer was already
        // selected at the down, and the finger moved less than the touch slop. With a slop of 24
        // px, a down at (100,100) and an up at (110,115) are about 18 px apart, so they count as a
        // tap.
        if (handled && event.getActionMasked() == MotionEvent.ACTION_UP && wasSelected && editListener != null
                && Math.hypot(event.getX() - downX, event.getY() - downY) < slop) {
            editListener.run();
        }
        return handled;
    }
}
