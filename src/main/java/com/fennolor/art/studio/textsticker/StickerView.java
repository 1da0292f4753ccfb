/*
 * Draws a picture sticker as a DecorateView layer, with the bitmap's top-left corner at the
 * StickerData's left and top. getContentBounds and drawContent both work from that corner and the
 * bitmap size. The data object is either taken over from the caller, as StickerManager does when
 * it moves stickers between containers, or created here and placed from the screen size.
 */
package com.fennolor.art.studio.textsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fennolor.art.studio.decorate.DecorateData;
import com.fennolor.art.studio.decorate.DecorateView;
import com.fennolor.art.studio.sticker.StickerData;

/**
 * A picture sticker over the photo. A new one starts centred on the screen.
 */
public class StickerView extends DecorateView {
    public Bitmap stickerBitmap;
    public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final StickerData data;
    private final String name;
    private final String filePath;

    public StickerView(Context context, Bitmap sticker, StickerData existing, Bitmap removeIcon, Bitmap scaleIcon,
                       String name, String filePath) {
        super(context);
        this.stickerBitmap = sticker;
        this.name = name;
        this.filePath = filePath;
        setIcons(removeIcon, scaleIcon);
        if (existing != null) {
            // The same object is kept, not copied, so the placement stays shared with the view it
            // came from.
            data = existing;
        } else {
            data = new StickerData();
            // A new sticker is centred across the screen and placed a third of the spare height
            // down: a 1080 by 1920 screen and a 200 by 300 bitmap give left 440 and top 540.
            data.left = (getResources().getDisplayMetrics().widthPixels - sticker.getWidth()) / 2f;
            data.top = (getResources().getDisplayMetrics().heightPixels - sticker.getHeight()) / 3f;
        }
    }

    public void setTextAndStickerSelectedListner(OnSelectListener listener) {
        setOnSelectListener(listener);
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public StickerData getStickerData() {
        return data;
    }

    @Override
    public DecorateData getData() {
        return data;
    }

    @Override
    protected RectF getContentBounds() {
        return new RectF(data.left, data.top, data.left + stickerBitmap.getWidth(), data.top + stickerBitmap.getHeight());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // A null or recycled bitmap leaves the layer blank instead of being passed to the canvas.
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            canvas.drawBitmap(stickerBitmap, data.left, data.top, bitmapPaint);
        }
    }
}
