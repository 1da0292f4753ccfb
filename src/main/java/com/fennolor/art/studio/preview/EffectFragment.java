/*
 * Implements the Adjust tool. setSource may come before or after the view exists: showState
 * returns early without views, and onCreateView calls it again. Sliders are offset by 100 to give
 * the -100 to 100 state. Each slider move only changes the preview's colour filter; Apply renders
 * the same matrix into a new bitmap through apply. The listener gets that bitmap and a copy of the
 * state.
 */
package com.fennolor.art.studio.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.helpers.FrameState;

/**
 * The Adjust tool: brightness, contrast and saturation sliders over a preview, Apply and Cancel
 * (wired through the editor's myClickHandler). The result keeps the photo's size.
 */
public class EffectFragment extends Fragment {

    public interface EffectListener {
        void onEffectApplied(Bitmap bitmap, FrameState state);

        void onEffectCancelled();
    }

    private Bitmap source;
    /**
     * Edited in place by the slider callback; setSource stores a copy, so the caller's state is
     * never changed.
     */
    private FrameState state = new FrameState();
    private EffectListener listener;
    private ImageView preview;
    private SeekBar brightness, contrast, saturation;

    public void setEffectListener(EffectListener listener) {
        this.listener = listener;
    }

    /** The photo and the slider values to start from. */
    public void setSource(Bitmap source, FrameState state) {
        this.source = source;
        this.state = state == null ? new FrameState() : new FrameState(state);
        showState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect, container, false);
        preview = (ImageView) view.findViewById(R.id.imv_effect_preview);
        brightness = (SeekBar) view.findViewById(R.id.skb_effect_brightness);
        contrast = (SeekBar) view.findViewById(R.id.skb_effect_contrast);
        saturation = (SeekBar) view.findViewById(R.id.skb_effect_saturation);
        SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads all three bars whatever moved. The offset maps progress 100 to 0
                // (unchanged), so a bar at 150 gives +50.
                state.brightness = brightness.getProgress() - 100;
                state.contrast = contrast.getProgress() - 100;
                state.saturation = saturation.getProgress() - 100;
                // Only the ImageView's filter changes here; the source bitmap is not redrawn until
                // Apply.
                if (source != null) preview.setColorFilter(new ColorMatrixColorFilter(colorMatrix(state)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        brightness.setOnSeekBarChangeListener(change);
        contrast.setOnSeekBarChangeListener(change);
        saturation.setOnSeekBarChangeListener(change);
        // Shows a source and state set before the view existed.
        showState();
        return view;
    }

    private void showState() {
        // Without a view the values stay stored and are shown when the view is created.
        if (preview == null) return;
        preview.setImageBitmap(source);
        brightness.setProgress(state.brightness + 100);
        contrast.setProgress(state.contrast + 100);
        saturation.setProgress(state.saturation + 100);
        preview.setColorFilter(new ColorMatrixColorFilter(colorMatrix(state)));
    }

    /** Saturation, then contrast about mid-grey, then brightness, each from -100 to 100. */
    static ColorMatrix colorMatrix(FrameState state) {
        ColorMatrix matrix = new ColorMatrix();
        // A factor of 0 is grey and 1 unchanged, so saturation -100 gives grey and +100 doubles
        // colour.
        matrix.setSaturation(1f + state.saturation / 100f);
        float scale = 1f + state.contrast / 100f;
        // The shift keeps mid-grey fixed and adds brightness in 0-255 units. Example: contrast +50
        // gives scale 1.5 and shift 128*(1-1.5) = -64, so 128 stays 128; brightness +20 adds 51
        // more.
        float shift = 128f * (1f - scale) + state.brightness * 2.55f;
        // Applied after the saturation matrix; the alpha row passes alpha through unchanged.
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0}));
        return matrix;
    }

    /** The photo with the adjustments, at its own size. */
    static Bitmap apply(Bitmap source, FrameState state) {
        // An ARGB_8888 copy at the source's size, drawn at 0,0 without scaling, so pixels map one
        // to one.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix(state)));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * Branches on the clicked view's id; other ids are ignored, and nothing happens without a
     * listener.
     */
    public void myClickHandler(View view) {
        if (listener == null) return;
        // Apply is ignored without a source. The state is copied, so later slider moves don't
        // change what the listener received.
        if (view.getId() == R.id.btn_effect_apply && source != null) {
            listener.onEffectApplied(apply(source, state), new FrameState(state));
        } else if (view.getId() == R.id.btn_effect_cancel) {
            listener.onEffectCancelled();
        }
    }

    /** Nothing inside takes the back press: the editor closes the tool. */
    public boolean handleBack() {
        return false;
    }
}
