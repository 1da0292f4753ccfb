/*
 * Holds the editable state of one text layer: the text, a paint carrying size, text color, text
 * alpha, alignment and typeface, a transform with a cached inverse, a position, and a background
 * color with its own alpha. A sticker is built fresh with a new random uuid, deep-copied with
 * copyFrom (which keeps the uuid), or rebuilt from a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order. setSmall, setFont and applyColor work on paint
 * directly, so paint must be non-null before they are called.
 */
package com.fennolor.art.studio.textsticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class TextSticker extends StickerBase implements Parcelable, Serializable
{
    private static final AtomicInteger idGenerator = new AtomicInteger();

    /**
     * Sentinel for "no background": white with zero alpha. getArgbColor turns exactly this value
     * into fully transparent 0.
     */
    public static int NO_COLOR = 0x00FFFFFF;
    /**
     * Android finds the static CREATOR when unparcelling, and it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<TextSticker> CREATOR = new StickerCreator();

    /**
     * The editor treats this exact string as the placeholder for empty text.
     */
    public String text = "Preview Text";
    public StickerMatrix transform;
    public float textSize;
    /**
     * Set to true by setFont for any non-null path, even if the typeface fails to load. It is not
     * copied by copyFrom and is cleared after unparcelling.
     */
    public boolean hasFont = false;
    public float spacing = 0.0f;

    public StickerPaint paint = null;

    /**
     * Null until updateInverseTransform runs with a non-null matrix. The other constructors leave
     * it unset.
     */
    private StickerMatrix inverseTransform;
    private boolean small = false;
    /**
     * Background color; only its RGB part counts, because getArgbColor replaces its alpha with the
     * alpha field.
     */
    private int color = DEFAULT_COLOR;
    /**
     * Background alpha 0-255, kept apart from the paint's alpha, which controls the text itself.
     */
    int alpha = 255;

    public float posX, posY;
    private String fontPath;

    static class StickerCreator implements Parcelable.Creator<TextSticker>
    {
        @Override
        public TextSticker createFromParcel(Parcel in)
        {
            return createSticker(in);
        }

        @Override
        public TextSticker[] newArray(int size)
        {
            return newStickerArray(size);
        }

        public TextSticker createSticker(Parcel in)
        {
            return new TextSticker(in);
        }


        public TextSticker[] newStickerArray(int size)
        {
            return new TextSticker[size];
        }
    }

    public static final int DEFAULT_COLOR = NO_COLOR;

    public static String randomUuid()
    {
        return UUID.randomUUID().toString();
    }

    String uuid;

    /** The layer's identity: a copy keeps it, so an edited copy finds its layer. */
    public String getUuid()
    {
        return uuid;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    /**
     * Replaces the paint's RGB but keeps its current alpha, so the text opacity survives a color
     * change. For example, paint alpha 128 and c 0xFFFF0000 give 0x80FF0000, which is both set and
     * returned.
     */
    public int applyColor(int c)
    {
        int newColor = withAlpha(paint.getAlpha(), c);
        paint.setColor(newColor);
        return newColor;
    }

    /**
     * For example, color 0xFF00FF00 with alpha 100 gives 0x6400FF00. The NO_COLOR sentinel always
     * gives 0, whatever alpha is.
     */
    public int getArgbColor()
    {
        if (this.color == NO_COLOR)
            return 0;
        return withAlpha(alpha, this.color);
    }

    /**
     * Discards the alpha channel of color and uses a instead.
     */
    int withAlpha(int a, int color)
    {
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    public void setAlpha(int a)
    {
        this.alpha = a;
    }

    public int getAlpha()
    {
        return alpha;
    }

    public boolean isSmall()
    {
        return small;
    }

    /**
     * Scales the paint's current size rather than the textSize field, which stays unchanged. Since
     * 0.8 × 1.25 = 1, toggling true then false restores the size, but passing true twice shrinks
     * twice (60 → 48 → 38.4).
     */
    public void setSmall(boolean small)
    {
        this.small = small;
        float oldSize = paint.getTextSize();
        if (small)
            paint.setTextSize(oldSize * 0.8f);
        else
            paint.setTextSize(oldSize *1.25f);
    }

    @Override
    public StickerMatrix getTransform()
    {
        return transform;
    }

    @Override
    public StickerMatrix getInverseTransform()
    {
        return inverseTransform;
    }

    /**
     * A null path clears fontPath but leaves the paint's typeface and hasFont as they were. A path
     * whose typeface fails to load is still stored, and hasFont still becomes true.
     */
    public void setFont(String font,Context context){
        this.fontPath=font;
        if(fontPath!=null) {
            Typeface tf = TypefaceLoader.getTypeface(context,fontPath);
            if(tf!=null) {
                paint.setTypeface(tf);
            }
            hasFont=true;
        }
    }

    public String getFontPath(){
        return fontPath;
    }

    /**
     * New layer with a given text size, a white anti-aliased paint, no background and a new uuid.
     */
    public TextSticker(float textSize)
    {
        transform = new StickerMatrix();
        paint = new StickerPaint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        this.textSize = textSize;
        paint.setTextSize(textSize);
        fontPath=null;

        uuid = randomUuid();

        small = false;
        spacing = 0.0f;
        color = DEFAULT_COLOR;
        alpha = 255;
    }

    /**
     * Same as the sized constructor, but with a text size of 60.
     */
    public TextSticker()
    {
        transform = new StickerMatrix();

        paint = new StickerPaint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        textSize = 60;
        paint.setTextSize(textSize);
        fontPath=null;
        uuid = randomUuid();

        spacing = 0.0f;
        small = false;
        color = DEFAULT_COLOR;
        alpha = 255;
    }
    /**
     * Copies both matrices and the paint into new objects, so later edits never touch src.
     * fontPath is only overwritten when src has one, so this sticker's own path survives a copy
     * from a sticker without a font. hasFont is not copied.
     */
    public void copyFrom(TextSticker src)
    {
        transform = new StickerMatrix(src.transform);
        paint = new StickerPaint(src.paint);

        if (src.inverseTransform != null)
            inverseTransform = new StickerMatrix(src.inverseTransform);

        paint.setAntiAlias(true);

        text = new String(src.text);
        textSize = src.textSize;
        posX = src.posX;
        posY = src.posY;
        if (src.fontPath != null) {
            fontPath = src.fontPath;
        }

        uuid = src.uuid;
        if (uuid == null)
        {
            uuid = randomUuid();
        }
        spacing = src.spacing;
        small = src.small;
        color = src.color;
        alpha = src.alpha;
    }

    /**
     * Builds inverse(originalTransform) × transform: a point is mapped by transform first, then by
     * the inverse of originalTransform. A null argument keeps the previous inverse.
     */
    @Override
    public void updateInverseTransform(Matrix originalTransform)
    {
        if (originalTransform != null)
        {
            StickerMatrix result = new StickerMatrix();
            // Matrix.invert leaves result as identity when originalTransform is singular, so the
            // stored inverse then equals a plain copy of transform.
            originalTransform.invert(result);

            StickerMatrix tmp = new StickerMatrix();
            tmp.set(transform);

            result.preConcat(tmp);
            inverseTransform = result;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The Parcel constructor reads these values back in exactly this order, so both sides must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeFloat(posX);
        dest.writeFloat(posY);
        dest.writeFloat(textSize);
        dest.writeParcelable(paint, flags);
        dest.writeString(text);
        dest.writeParcelable(transform, flags);
        dest.writeParcelable(inverseTransform, flags);
        dest.writeString(fontPath);
        dest.writeString(uuid);
        dest.writeFloat(spacing);
        dest.writeByte((byte)(small ? 1 : 0));
        dest.writeInt(color);
        dest.writeInt(alpha);
    }

    /**
     * The fields after the inverse transform each fall back to a default if reading throws, so
     * their order must stay as written in writeToParcel.
     */
    public TextSticker(Parcel in)
    {
        posX = in.readFloat();
        posY = in.readFloat();
        textSize = in.readFloat();
        paint = (StickerPaint)in.readParcelable(StickerPaint.class.getClassLoader());
        text = in.readString();

        transform = (StickerMatrix)in.readParcelable(StickerMatrix.class.getClassLoader());
        inverseTransform = (StickerMatrix)in.readParcelable(StickerMatrix.class.getClassLoader());
        try {
            fontPath = in.readString();
        }
        catch (Exception ex) {
            fontPath = null;
        }

        try
        {
            uuid = in.readString();
        }
        catch (Exception ex)
        {
            uuid = randomUuid();
        }

        try {
            spacing = in.readFloat();
        }
        catch (Exception ex)
        {
            spacing = 0.0f;
        }

        try {
            small = in.readByte() != 0;
        }
        catch (Exception ex)
        {
            small = false;
        }

        try {
            color = in.readInt();
        }
        catch (Exception ex)
        {
            color = DEFAULT_COLOR;
        }
        try {
            alpha = in.readInt();
        }
        catch (Exception ex)
        {
            alpha = 255;
        }

        // hasFont is reset here even when a font path was read; a caller must call setFont again
        // to reapply the typeface and set the flag.
        paint.setAntiAlias(true);
        hasFont=false;
    }
}
