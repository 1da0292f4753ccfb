package com.fennolor.art.studio.model;

/**
 * What the shop and the thumbnail preview report to their host activity.
 */
public interface ShopListener {
    void onItemSelected(StickerItem item, int position);

    void onItemDownloaded(int position);

    void onStickerReady(String name);
}
