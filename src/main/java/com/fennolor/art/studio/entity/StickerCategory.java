package com.fennolor.art.studio.entity;

/**
 * A bundled sticker category; its sticker is the category's name.
 */
public class StickerCategory {
    private final String sticker;
    private int position = -1;

    public StickerCategory(String sticker) {
        this.sticker = sticker;
    }

    public String getSticker() {
        return sticker;
    }

    public int getPosition() {
        return position;
    }
}
