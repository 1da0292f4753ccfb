/*
 * Manages text layers as TextStickerView children of a FrameLayout, with a TextStickerFragment
 * editor placed in a separate container under a fixed tag. Opening the editor adds the fragment,
 * and its confirm callback updates the layer with the same uuid, or adds a new one, then removes
 * the editor. The listener lives only on the fragment object, so restoreTextFragment sets it again
 * after recreation. saveState and restoreState carry the layers' TextSticker data through a
 * Bundle. The static helpers lay out, measure and draw a layer's text with StaticLayout.
 */
package com.fennolor.art.studio.decorate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.textsticker.TextSticker;
import com.fennolor.art.studio.textsticker.TextStickerFragment;
import com.fennolor.art.studio.textsticker.TextStickerView;

import java.util.ArrayList;

/**
 * The editor's text layers: opens the text editor for a new or an existing layer, puts the
 * confirmed text on the photo, keeps the layers across recreation, and draws a text layer.
 */
public class TextManager {
    /**
     * Opening, restoring and closing all find the one editor by this tag.
     */
    static final String FRAGMENT_TAG = "text_sticker_fragment";
    static final String STATE_KEY = "text_stickers";

    /**
     * This padding, in pixels, surrounds the text in both its bounds and its background.
     */
    private static final int PADDING = 12;

    /** Opens the text editor for a new text layer. */
    public void addText(Activity activity, FrameLayout container, int fragmentContainerId) {
        openEditor(activity, container, fragmentContainerId, null);
    }

    void openEditor(Activity activity, FrameLayout container, int fragmentContainerId, TextSticker existing) {
        TextStickerFragment fragment = new TextStickerFragment();
        Bundle args = new Bundle();
        // A new layer gets empty arguments; an existing one is passed under "text_data".
        if (existing != null) args.putSerializable("text_data", existing);
        fragment.setArguments(args);
        // The listener is not kept in the arguments, so a recreated fragment has none until
        // restoreTextFragment runs.
        fragment.setListener(confirmListener(activity, container, fragmentContainerId));
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragmentContainerId, fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        // This raises the editor's container above the layers.
        activity.findViewById(fragmentContainerId).bringToFront();
    }

    /** A confirmed text updates the layer with its uuid, or becomes a new layer; the editor closes. */
    private TextStickerFragment.StickerListener confirmListener(final Activity activity, final FrameLayout container,
                                                                final int fragmentContainerId) {
        return new TextStickerFragment.StickerListener() {
            @Override
            public void onStickerConfirmed(TextSticker sticker) {
                TextStickerView existing = findView(container, sticker);
                if (existing != null) {
                    // The confirmed values go into the view's own data object. The font is then
                    // set again from the new font path.
                    existing.getTextData().copyFrom(sticker);
                    existing.getTextData().setFont(sticker.getFontPath(), activity);
                    existing.invalidate();
                } else {
                    addView(activity, container, fragmentContainerId, sticker);
                }
                // The editor closes both after an update and after an add.
                closeTextEditor(activity);
            }
        };
    }

    private static TextStickerView findView(FrameLayout container, TextSticker sticker) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView && sameLayer(((TextStickerView) child).getTextData(), sticker)) {
                return (TextStickerView) child;
            }
        }
        return null;
    }

    private static boolean sameLayer(TextSticker a, TextSticker b) {
        // A null uuid never matches, so such a sticker always becomes a new layer.
        return a.getUuid() != null && a.getUuid().equals(b.getUuid());
    }

    void addView(final Activity activity, final FrameLayout container, final int fragmentContainerId, TextSticker sticker) {
        // The icons are decoded anew for each layer.
        Bitmap removeIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.remove_text);
        Bitmap scaleIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.scale_text);
        final TextStickerView view = new TextStickerView(activity, sticker, removeIcon, scaleIcon);
        sticker.setFont(sticker.getFontPath(), activity);
        // Selecting a layer deselects every other child of the container, not only text layers.
        view.setOnSelectedListener(new DecorateView.OnSelectListener() {
            @Override
            public void onSelected(DecorateView selected) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    if (container.getChildAt(i) != selected) container.getChildAt(i).setSelected(false);
                }
            }
        });
        // Editing reopens the editor with the layer's own data object, so confirming matches it by
        // uuid.
        view.setOnEditListener(new Runnable() {
            @Override
            public void run() {
                openEditor(activity, container, fragmentContainerId, view.getTextData());
            }
        });
        // The layer fills the container; its placement comes from its matrix.
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** After recreation an open editor is restored by the fragment manager; it gets its listener back. */
    public void restoreTextFragment(Activity activity, FrameLayout container, int fragmentContainerId) {
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof TextStickerFragment) {
            ((TextStickerFragment) fragment).setListener(confirmListener(activity, container, fragmentContainerId));
        }
    }

    /** Closes an open text editor; true when there was one. */
    public boolean handleBackPressed(Activity activity) {
        return closeTextEditor(activity);
    }

    public boolean closeTextEditor(Activity activity) {
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // Returning false when no editor is open leaves back unhandled.
        if (fragment == null) return false;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        return true;
    }

    /**
     * The third argument is not used. Layers are saved in child order, and a null container saves
     * an empty list.
     */
    public void saveState(Bundle outState, FrameLayout container, Object unused) {
        ArrayList<TextSticker> layers = new ArrayList<>();
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextStickerView) {
                layers.add(((TextStickerView) container.getChildAt(i)).getTextData());
            }
        }
        outState.putParcelableArrayList(STATE_KEY, layers);
    }

    public void restoreState(Activity activity, Bundle savedState, FrameLayout container, int fragmentContainerId, Object unused) {
        ArrayList<TextSticker> layers = savedState == null ? null : savedState.<TextSticker>getParcelableArrayList(STATE_KEY);
        if (layers == null) return;
        for (TextSticker layer : layers) {
            // A layer whose uuid is already shown is skipped, so views that survived are not
            // duplicated.
            if (findView(container, layer) == null) addView(activity, container, fragmentContainerId, layer);
        }
    }

    /** Deselects every layer; true when one was selected. */
    public static boolean deselectAll(FrameLayout container) {
        boolean any = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Using |= means one selected child makes the result true, while the loop still clears
            // every child.
            any |= child.isSelected();
            child.setSelected(false);
        }
        return any;
    }

    private static StaticLayout layout(TextSticker sticker, int screenWidth) {
        TextPaint paint = new TextPaint(sticker.paint);
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        // Right alignment maps to ALIGN_OPPOSITE. The copied paint is then set to LEFT because
        // StaticLayout places each line by the layout alignment.
        if (sticker.paint.getTextAlign() == Paint.Align.CENTER) alignment = Layout.Alignment.ALIGN_CENTER;
        if (sticker.paint.getTextAlign() == Paint.Align.RIGHT) alignment = Layout.Alignment.ALIGN_OPPOSITE;
        paint.setTextAlign(Paint.Align.LEFT);
        float widest = 0;
        for (String line : sticker.text.split("\n")) widest = Math.max(widest, paint.measureText(line));
        // The layout is as wide as the widest line, but no wider than the space from posX to the
        // screen edge, and at least 1. For example, a widest line of 300.2 with screenWidth 1080
        // and posX 900 gives 180, so the lines wrap.
        int width = (int) Math.ceil(Math.max(1, Math.min(widest, screenWidth - sticker.posX)));
        return new StaticLayout(sticker.text, paint, width, alignment, 1f, sticker.spacing, false);
    }

    /** The rectangle a text layer covers in its own coordinates: its text and background. */
    public static RectF measureText(TextSticker sticker, int screenWidth) {
        StaticLayout layout = layout(sticker, screenWidth);
        // For example, posX 50, posY 80 and a 200x60 layout give bounds of 38, 68, 262, 152.
        return new RectF(sticker.posX - PADDING, sticker.posY - PADDING,
                sticker.posX + layout.getWidth() + PADDING, sticker.posY + layout.getHeight() + PADDING);
    }

    /** Draws a text layer in its own coordinates: the background colour, then the text. */
    public static void drawText(Canvas canvas, TextSticker sticker, int screenWidth) {
        // A colour of 0 means no background is drawn.
        if (sticker.getArgbColor() != 0) {
            Paint background = new Paint();
            background.setColor(sticker.getArgbColor());
            canvas.drawRect(measureText(sticker, screenWidth), background);
        }
        canvas.save();
        // Translating first puts the layout's origin at posX, posY, matching measureText.
        canvas.translate(sticker.posX, sticker.posY);
        layout(sticker, screenWidth).draw(canvas);
        canvas.restore();
    }
}
