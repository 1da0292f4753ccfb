/*
 * Shows a bitmap with a crop rectangle that the user edits by touch, and reports that rectangle,
 * rounded to whole bitmap pixels, to a listener on Apply; Cancel or back reports a cancel instead.
 * The fragment holds the bitmap and the listener, and the inner view holds the rectangle in bitmap
 * coordinates. The view maps between bitmap and screen through a centre-fit matrix that it
 * rebuilds on every draw and touch. setBitmap may be called before or after the view exists,
 * because onCreateView hands the stored bitmap to each new view. Each hand-off resets the crop to
 * the whole picture.
 */
package com.fennolor.art.studio.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cas.sweet.selfie.beauty.camera.R;

/**
 * The crop tool: the picture with a rectangle that is moved by dragging inside it and resized by
 * dragging a corner, kept inside the picture; Apply reports it in bitmap pixels.
 */
public class CropFragment extends Fragment {

    /**
     * The applied edges are in bitmap pixels, and right and bottom are edge coordinates, so an
     * uncropped picture reports 0, 0, width, height.
     */
    public interface CropListener {
        void onCropCancelled();

        void onCropApplied(int left, int top, int right, int bottom);
    }

    private CropListener listener;
    private Bitmap bitmap;
    private CropView cropView;

    public void setCropListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * Before onCreateView the bitmap is only stored. Afterwards it is also forwarded to the view,
     * which resets the crop to the full picture.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (cropView != null) cropView.setBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        // A new CropView is built on every onCreateView, so a recreated view starts again with the
        // full-picture crop.
        cropView = new CropView(getActivity());
        cropView.setBitmap(bitmap);
        ((FrameLayout) view.findViewById(R.id.fml_crop_area)).addView(cropView);
        view.findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        view.findViewById(R.id.btn_crop_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rectangle is already in bitmap pixels because touches are mapped through the
                // inverse fit. For example, 10.4, 20.6, 300.5, 400.2 is reported as 10, 21, 301,
                // 400.
                RectF crop = cropView.crop;
                // With no bitmap or no listener, Apply does nothing.
                if (listener != null && bitmap != null) {
                    listener.onCropApplied(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
                }
            }
        });
        return view;
    }

    /** Back cancels the crop. */
    public boolean handleBack() {
        // This returns true even with no listener, so back is always taken as handled.
        if (listener != null) listener.onCropCancelled();
        return true;
    }

    /** The picture fitted in the view, and the crop rectangle in bitmap pixels. */
    static class CropView extends View {
        /**
         * The minimum is in bitmap pixels, so its size on screen shrinks or grows with the fit
         * scale.
         */
        static final float MIN_SIZE = 32;
        /**
         * The fragment reads this rectangle directly. The touch methods keep it within 0..width
         * and 0..height.
         */
        final RectF crop = new RectF();
        private Bitmap bitmap;
        private final Matrix toView = new Matrix();
        private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shade = new Paint();
        /**
         * The corner index follows the xs and ys arrays: 0 is top-left, 1 top-right, 2 bottom-left
         * and 3 bottom-right; -1 means no corner is held.
         */
        private int corner = -1;
        private boolean moving;
        /**
         * The last touch is kept in bitmap coordinates so that move deltas are in bitmap pixels.
         */
        private float lastX, lastY;

        CropView(Context context) {
            super(context);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(3);
            frame.setColor(Color.WHITE);
            shade.setColor(0x88000000);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // A null bitmap leaves the old rectangle in place.
            if (bitmap != null) crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            invalidate();
        }

        /**
         * The fit is rebuilt each time because the view's size may change. CENTER keeps the aspect
         * ratio; for example, a 1000x500 bitmap in a 500x500 view is scaled by 0.5 to 500x250 and
         * moved down by 125.
         */
        private void fit() {
            toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null || bitmap.isRecycled()) return;
            fit();
            canvas.drawBitmap(bitmap, toView, null);
            RectF shown = new RectF();
            toView.mapRect(shown, crop);
            RectF all = new RectF();
            toView.mapRect(all, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            // Four shade bands are drawn: above the crop and below it across the full width, then
            // left and right of it between its top and bottom. This way the bands never overlap
            // and no area is darkened twice.
            canvas.drawRect(all.left, all.top, all.right, shown.top, shade);
            canvas.drawRect(all.left, shown.bottom, all.right, all.bottom, shade);
            canvas.drawRect(all.left, shown.top, shown.left, shown.bottom, shade);
            canvas.drawRect(shown.right, shown.top, all.right, shown.bottom, shade);
            canvas.drawRect(shown, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false without a bitmap declines the gesture.
            if (bitmap == null) return false;
            fit();
            Matrix toBitmap = new Matrix();
            toView.invert(toBitmap);
            float[] p = {event.getX(), event.getY()};
            toBitmap.mapPoints(p);
            // The grab radius of 24dp is converted to bitmap pixels by dividing by the fit scale.
            // For example, density 2 and scale 0.5 give 48 / 0.5 = 96. The floor on the scale
            // avoids dividing by zero while the view has no size.
            float reach = 24 * getResources().getDisplayMetrics().density / Math.max(mapScale(), 0.0001f);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float[] xs = {crop.left, crop.right, crop.left, crop.right};
                    float[] ys = {crop.top, crop.top, crop.bottom, crop.bottom};
                    corner = -1;
                    // The loop does not break, so when several corners are in reach on a small
                    // crop, the highest index wins.
                    for (int i = 0; i < 4; i++) {
                        if (Math.hypot(p[0] - xs[i], p[1] - ys[i]) <= reach) corner = i;
                    }
                    // The whole rectangle is dragged only when no corner was hit and the touch
                    // starts inside it.
                    moving = corner < 0 && crop.contains(p[0], p[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A corner follows the absolute touch point, while a drag uses the delta from
                    // the previous event.
                    if (corner >= 0) moveCorner(corner, p[0], p[1]);
                    else if (moving) moveBy(p[0] - lastX, p[1] - lastY);
                    invalidate();
                    break;
                // Up, cancel and any other action end the gesture.
                default:
                    corner = -1;
                    moving = false;
                    break;
            }
            // The point is stored after every event, down included, so the first move's delta
            // starts at the down point.
            lastX = p[0];
            lastY = p[1];
            return true;
        }

        /**
         * Only the X scale is read; with ScaleToFit.CENTER both axes share one scale.
         */
        private float mapScale() {
            float[] v = new float[9];
            toView.getValues(v);
            return v[Matrix.MSCALE_X];
        }

        /** Moves one corner, keeping the rectangle inside the bitmap and at least MIN_SIZE. */
        void moveCorner(int index, float x, float y) {
            // The point is clamped to the bitmap first, and then kept MIN_SIZE away from the
            // opposite edge. For example, with right at 200, dragging the left edge to 190 gives
            // left = min(190, 168) = 168.
            x = Math.max(0, Math.min(bitmap.getWidth(), x));
            y = Math.max(0, Math.min(bitmap.getHeight(), y));
            if (index == 0 || index == 2) crop.left = Math.min(x, crop.right - MIN_SIZE);
            else crop.right = Math.max(x, crop.left + MIN_SIZE);
            if (index == 0 || index == 1) crop.top = Math.min(y, crop.bottom - MIN_SIZE);
            else crop.bottom = Math.max(y, crop.top + MIN_SIZE);
        }

        /** Moves the whole rectangle, stopping at the bitmap's edges. */
        void moveBy(float dx, float dy) {
            // The delta is clamped so the rectangle stops at the edge and keeps its size. For
            // example, with left at 5, dx = -20 becomes -5.
            dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
            dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
            crop.offset(dx, dy);
        }
    }
}
