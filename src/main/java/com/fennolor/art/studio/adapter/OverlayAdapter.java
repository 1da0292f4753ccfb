package com.fennolor.art.studio.adapter;

import android.content.Context;

import com.fennolor.art.studio.model.StickerItem;

import java.util.List;

/**
 * The home screen's strips (favourites, sticker packs, frame packs): StickerItemAdapter under the
 * names MainActivity uses.
 */
public class OverlayAdapter extends StickerItemAdapter {

    public interface OverlaySelectListener {
        void onOverlaySelected(StickerItem item, int position);
    }

    public OverlayAdapter(List<? extends StickerItem> items, Context context, int layout) {
        super(items, context, layout);
    }

    /** A compact cell shows the picture alone. */
    public void setCompactLayout(boolean compact) {
        setShowLabel(!compact);
    }

    public void setOnOverlaySelectListener(final OverlaySelectListener listener) {
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(StickerItem item, int position) {
                listener.onOverlaySelected(item, position);
            }
        });
    }
}
