/*
 * Lets the user zoom and pan a picture by keeping two matrices: baseMatrix fits the drawable
 * centred in the view, and zoomMatrix holds the pinch, double-tap and drag changes applied on top
 * of it. Both gesture detectors receive every touch, and their callbacks edit zoomMatrix and then
 * call apply. apply pushes zoomMatrix back so the picture covers or centres in the view, then
 * installs base followed by zoom as the image matrix. reset runs on a new drawable or a new size
 * and returns to the fitted picture.
 */
package com.fennolor.art.studio.social.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture is zoomed by pinching or double-tapping and panned by dragging. The
 * picture starts fitted in the view, and again whenever the drawable changes.
 */
public class TouchImageView extends ImageView {
    static final float MAX_ZOOM = 4f;
    static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * The scale zoomMatrix adds over the fitted picture, kept between 1 and MAX_ZOOM by zoomBy;
     * double tap reads it to decide between zooming in and going back.
     */
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1, a factor of 1/zoom returns to the fitted size (zoom 3 gives 1/3, target
                // 1); at 1 the picture doubles.
                zoomBy(zoom > 1f ? 1f / zoom : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance scrolled since the previous event, old position minus
                // new, so negating them makes the picture follow the finger.
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the requested zoom and scales only by the ratio actually reached: at zoom 3.5 a
        // factor of 1.5 asks for 5.25, is clamped to 4, and scales by 4/3.5 about the focus point.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        zoomMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
        zoom = target;
        apply();
    }

    /** Keeps the picture over the view: no empty band while it is larger, centred while smaller. */
    private void apply() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Matrix m = new Matrix(baseMatrix);
            m.postConcat(zoomMatrix);
            RectF r = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            m.mapRect(r);
            // The correction goes into zoomMatrix itself rather than only this frame's matrix, so
            // later gestures start from the corrected position.
            zoomMatrix.postTranslate(correction(r.left, r.right, getWidth()), correction(r.top, r.bottom, getHeight()));
        }
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    private static float correction(float start, float end, float size) {
        // An extent no larger than the view is centred: start 10, end 90, size 200 gives
        // (200-80)/2-10 = 50, moving it to 60..140. A larger extent moves only enough to close a
        // gap at its start or end.
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    private void reset() {
        zoom = 1f;
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        // Without a drawable of positive intrinsic size and a laid-out view, baseMatrix stays
        // identity; apply still runs so the cleared matrices are installed.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so the detectors keep receiving moves and ups
        // after the first down.
        return true;
    }
}
