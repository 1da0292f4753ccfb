package com.fennolor.art.studio.keys;

import com.fennolor.art.studio.model.StickerItem;

import java.util.List;

/**
 * The pack catalog: the sticker packs and the frame packs.
 */
public class FileKeys {
    private final List<StickerItem> stickers;
    private final List<StickerItem> frames;

    public FileKeys(List<StickerItem> stickers, List<StickerItem> frames) {
        this.stickers = stickers;
        this.frames = frames;
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }

    public List<StickerItem> getFrames() {
        return frames;
    }

    /** The file a pack's preview image is kept in, beside the pack's folder. */
    public static String previewFileName(String name) {
        return name + ".png";
    }
}
