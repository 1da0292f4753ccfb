package com.fennolor.art.studio.model;

/**
 * A sticker or frame pack of the catalog, or a bundled drawable. Type and state are one value:
 * 0 a bundled drawable named by name, 1 a pack not yet downloaded, 2 a downloaded pack.
 */
public class StickerItem {
    public String name;
    /** The pack id; the same as name for a pack. */
    public String filePath;
    private int state;
    private boolean premium;
    private String url;
    private String folder;
    private int drawableRes;

    public StickerItem() {
    }

    /** A bundled drawable (type 0). */
    public StickerItem(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public StickerItem(String name, String url, String folder, boolean premium, int state) {
        this.name = name;
        this.filePath = name;
        this.url = url;
        this.folder = folder;
        this.premium = premium;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return filePath;
    }

    public int getType() {
        return state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isAvailable() {
        return name != null;
    }

    public boolean isPremium() {
        return premium;
    }

    /** The pack's preview image url. */
    public String getUrl() {
        return url;
    }

    /** The bundled drawable's id, or 0 when the item is named by name alone. */
    public int getDrawableRes() {
        return drawableRes;
    }

    /** The pack's zip url. */
    public String getFolder() {
        return folder;
    }
}
