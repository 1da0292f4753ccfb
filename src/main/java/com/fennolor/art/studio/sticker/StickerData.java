package com.fennolor.art.studio.sticker;

import com.fennolor.art.studio.decorate.DecorateData;

/**
 * A sticker's placement: where its bitmap's corner sits in its own coordinates, and its matrices.
 */
public class StickerData extends DecorateData {
    public float left;
    public float top;
}
