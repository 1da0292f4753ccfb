/*
 * Blends a bundled overlay onto a source bitmap and hands the result to a listener. The setters
 * only store state, apart from setOverlayAlpha, which reruns the blend at once. The blend looks up
 * the overlay by name among the app's drawables and stretches it over a mutable copy of the
 * source. When the processor is disabled, or no name, activity or matching drawable is found, the
 * listener gets the source itself.
 */
package com.fennolor.art.studio.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cas.sweet.selfie.beauty.camera.R;

/**
 * Blends a bundled overlay picture onto the photo at the chosen alpha; the result has the photo's
 * size. With no overlay set the photo comes back as it is.
 */
public class OverlayProcessor {

    public interface OverlayListener {
        void onOverlayReady(Bitmap bitmap);
    }

    private Bitmap source;
    private boolean enabled;
    private Activity activity;
    private OverlayListener listener;
    private String overlayName;
    private int alpha = 255;

    public void setSourceBitmap(Bitmap source) {
        this.source = source;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void setOverlayListener(OverlayListener listener) {
        this.listener = listener;
    }

    /** The overlay drawable named name, or none when show is false. */
    public void setOverlay(boolean show, String name) {
        // This only stores the name; nothing is redrawn until applyOverlay runs.
        overlayName = show ? name : null;
    }

    public void setOverlayAlpha(int alpha) {
        this.alpha = alpha;
        applyOverlay();
    }

    public void applyOverlay() {
        // Without a listener or a source there is no callback at all.
        if (listener == null || source == null) return;
        // getIdentifier yields 0 when no drawable has the name, and the same 0 stands in for no
        // name or no activity.
        int id = overlayName == null || activity == null ? 0
                : activity.getResources().getIdentifier(overlayName, "drawable", R.class.getPackage().getName());
        Bitmap overlay = !enabled || id == 0 ? null : BitmapFactory.decodeResource(activity.getResources(), id);
        if (overlay == null) {
            listener.onOverlayReady(source);
            return;
        }
        // Drawing on a copy leaves the source untouched. The overlay is stretched to the photo's
        // full size whatever its own aspect ratio.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        new Canvas(result).drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        overlay.recycle();
        listener.onOverlayReady(result);
    }
}
