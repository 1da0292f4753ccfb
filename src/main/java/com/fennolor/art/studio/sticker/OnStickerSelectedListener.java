package com.fennolor.art.studio.sticker;

import com.fennolor.art.studio.model.StickerItem;

/**
 * What the sticker panel reports to the editor.
 */
public interface OnStickerSelectedListener {
    void onStickerSelected(StickerItem item, int position);

    void onStickerPathSelected(String imagePath);

    void onPageChanged(int position);
}
