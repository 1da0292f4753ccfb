/*
 * Makes a Paint parcelable by writing only its colour, text size and alignment ordinal, which
 * CREATOR reads back in the same order. All other paint settings come back at their defaults.
 * getAlignment turns any paint's alignment into 0, 1 or 2.
 */
package com.fennolor.art.studio.textsticker;

import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text layer's paint, parcelled as its colour, size and alignment (the typeface comes back from
 * the sticker's font path).
 */
public class StickerPaint extends Paint implements Parcelable {
    public static final Parcelable.Creator<StickerPaint> CREATOR = new Parcelable.Creator<StickerPaint>() {
        @Override
        public StickerPaint createFromParcel(Parcel in) {
            StickerPaint paint = new StickerPaint();
            paint.setColor(in.readInt());
            paint.setTextSize(in.readFloat());
            // The ordinal written by writeToParcel indexes back into Align.values(), so the enum
            // must have the same order on both sides.
            paint.setTextAlign(Align.values()[in.readInt()]);
            return paint;
        }

        @Override
        public StickerPaint[] newArray(int size) {
            return new StickerPaint[size];
        }
    };

    public StickerPaint() {
    }

    public StickerPaint(Paint src) {
        super(src);
    }

    /** 0 left, 1 centre, 2 right. */
    public static int getAlignment(Paint paint) {
        switch (paint.getTextAlign()) {
            case CENTER:
                return 1;
            case RIGHT:
                return 2;
            default:
                // LEFT lands here, so any alignment other than CENTER or RIGHT reads as 0.
                return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getColor());
        dest.writeFloat(getTextSize());
        dest.writeInt(getTextAlign().ordinal());
    }
}
