package com.fennolor.art.studio.sticker;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.fennolor.art.studio.decorate.DecorateView;
import com.fennolor.art.studio.textsticker.StickerView;

import java.lang.ref.WeakReference;

/**
 * The editor's picture stickers: one selected at a time; back deselects; a recreated editor takes
 * over the stickers of the one it replaces.
 */
public class StickerManager {
    private static WeakReference<FrameLayout> lastContainer = new WeakReference<>(null);

    /** Selecting one layer of the container deselects the others. */
    public static DecorateView.OnSelectListener getSelectedListener(final FrameLayout container) {
        lastContainer = new WeakReference<>(container);
        return new DecorateView.OnSelectListener() {
            @Override
            public void onSelected(DecorateView view) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child != view) child.setSelected(false);
                }
            }
        };
    }

    /** Moves the stickers of the previous editor's container, if any, into this one. */
    public void restoreStickers(Activity activity, FrameLayout container) {
        FrameLayout previous = lastContainer.get();
        if (previous != null && previous != container) {
            for (int i = 0; i < previous.getChildCount(); i++) {
                if (!(previous.getChildAt(i) instanceof StickerView)) continue;
                StickerView old = (StickerView) previous.getChildAt(i);
                StickerView sticker = new StickerView(activity, old.stickerBitmap, old.getStickerData(),
                        old.getRemoveIcon(), old.getScaleIcon(), old.getName(), old.getFilePath());
                sticker.setTextAndStickerSelectedListner(getSelectedListener(container));
                container.addView(sticker);
            }
        }
        lastContainer = new WeakReference<>(container);
    }

    /** Deselects the selected sticker; true when there was one. */
    public boolean handleBackPressed() {
        FrameLayout container = lastContainer.get();
        boolean any = false;
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof StickerView && child.isSelected()) {
                child.setSelected(false);
                any = true;
            }
        }
        return any;
    }
}
