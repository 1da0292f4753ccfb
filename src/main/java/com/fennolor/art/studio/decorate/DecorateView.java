/*
 * Base for a layer that draws over the photo. A subclass supplies the content rectangle and
 * drawing in its own coordinates, and the canvas matrix held in getData maps these onto the view.
 * On down, the touch code hit-tests the mapped corners to choose delete, scale-and-rotate or drag.
 * Moves then post-multiply that same matrix, and up or cancel hands the data to the touch-up
 * listener. Selection uses the View's selected state, and the select listener lets the owner
 * deselect the other layers.
 */
package com.fennolor.art.studio.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layer over the photo (a sticker or a text): dragged with one finger; the scale-and-rotate
 * handle at its lower right corner scales and turns it about its centre; the delete handle at its
 * upper left corner removes it. Touching it selects it; the handles show while selected.
 */
public abstract class DecorateView extends View {

    public interface OnDecorateViewTouchUpListener {
        void onTouchUp(DecorateData data);
    }

    public interface OnSelectListener {
        void onSelected(DecorateView view);
    }

    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    /**
     * Either icon may be null. A null icon is not drawn, and its hit radius falls back to 24dp.
     */
    private Bitmap removeIcon;
    private Bitmap scaleIcon;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDecorateViewTouchUpListener touchUpListener;
    private OnSelectListener selectListener;
    private int mode = NONE;
    private float lastX, lastY;

    protected DecorateView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    protected void setIcons(Bitmap removeIcon, Bitmap scaleIcon) {
        this.removeIcon = removeIcon;
        this.scaleIcon = scaleIcon;
    }

    public Bitmap getRemoveIcon() {
        return removeIcon;
    }

    public Bitmap getScaleIcon() {
        return scaleIcon;
    }

    /**
     * Every method here reads or changes the canvas matrix through this object, so a change
     * persists only when it returns the same DecorateData on each call.
     */
    public abstract DecorateData getData();

    /** The layer's own rectangle, before its canvas matrix. */
    protected abstract RectF getContentBounds();

    /** Draws the layer in its own coordinates. */
    protected abstract void drawContent(Canvas canvas);

    /**
     * The values are copied into the existing canvas matrix rather than replacing it.
     */
    public void setMatrix(DecorateMatrix matrix) {
        getData().getCanvasMatrix().set(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(OnDecorateViewTouchUpListener listener) {
        this.touchUpListener = listener;
    }

    protected void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * The result holds the mapped top-left at 0 and 1, the bottom-right at 2 and 3, and the centre
     * at 4 and 5, all in view coordinates. After a rotation these are the turned corners, not a
     * bounding box.
     */
    private float[] corners() {
        RectF r = getContentBounds();
        float[] points = {r.left, r.top, r.right, r.bottom, r.centerX(), r.centerY()};
        getData().getCanvasMatrix().mapPoints(points);
        return points;
    }

    private boolean near(float x, float y, float px, float py, Bitmap icon) {
        // The reach is the icon's larger side, twice its half-size, so the hit area is wider than
        // the drawn icon.
        float reach = icon == null ? 24 * getResources().getDisplayMetrics().density : Math.max(icon.getWidth(), icon.getHeight());
        return Math.hypot(x - px, y - py) <= reach;
    }

    private boolean inside(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one scaled to zero, is never hit.
        if (!getData().getCanvasMatrix().invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return getContentBounds().contains(p[0], p[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The content and border are drawn under the matrix, so the border turns and scales with
        // the layer, stroke width included.
        canvas.concat(getData().getCanvasMatrix());
        drawContent(canvas);
        if (isSelected()) canvas.drawRect(getContentBounds(), borderPaint);
        canvas.restore();
        // The icons are drawn after restore so they keep their pixel size, centred on the mapped
        // corners.
        if (isSelected()) {
            float[] c = corners();
            if (removeIcon != null) canvas.drawBitmap(removeIcon, c[0] - removeIcon.getWidth() / 2f, c[1] - removeIcon.getHeight() / 2f, null);
            if (scaleIcon != null) canvas.drawBitmap(scaleIcon, c[2] - scaleIcon.getWidth() / 2f, c[3] - scaleIcon.getHeight() / 2f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A layer deleted on the down-touch still gets the rest of that gesture: it is no tap.
        if (getParent() == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is checked before scale, so when both reach areas overlap on a tiny
                // layer, delete wins. The removal ends the handling at once.
                if (isSelected() && near(x, y, c[0], c[1], removeIcon)) {
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                if (isSelected() && near(x, y, c[2], c[3], scaleIcon)) {
                    mode = SCALE_ROTATE;
                } else if (inside(x, y)) {
                    mode = DRAG;
                } else {
                    // Declining the down lets touches outside the layer pass to the views beneath
                    // it.
                    return false;
                }
                setSelected(true);
                if (selectListener != null) selectListener.onSelected(this);
                break;
            case MotionEvent.ACTION_MOVE:
                DecorateMatrix matrix = getData().getCanvasMatrix();
                if (mode == DRAG) {
                    // The translation is applied after the existing transform, so it is in view
                    // pixels.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    float[] p = corners();
                    // The pivot is the mapped centre of the content rectangle.
                    float cx = p[4], cy = p[5];
                    double before = Math.hypot(lastX - cx, lastY - cy);
                    // Skipping the step when the last point sits exactly on the centre avoids
                    // dividing by zero.
                    if (before > 0) {
                        // The scale is the ratio of distances from the centre, so going from 100
                        // to 150 gives 1.5. The angle is the change in direction, so going from
                        // (100, 0) to (0, 100) relative to the centre gives +90 degrees.
                        float scale = (float) (Math.hypot(x - cx, y - cy) / before);
                        float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                        matrix.postScale(scale, scale, cx, cy);
                        matrix.postRotate(angle, cx, cy);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                if (touchUpListener != null) touchUpListener.onTouchUp(getData());
                break;
            default:
                break;
        }
        // The last point is stored after every event, including down, so the first move's delta is
        // measured from the down point.
        lastX = x;
        lastY = y;
        return true;
    }
}
