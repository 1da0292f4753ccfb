/*
 * Makes a DecorateMatrix parcelable by writing its nine values as one float array and, in CREATOR,
 * reading them back into a new matrix with setValues.
 */
package com.fennolor.art.studio.textsticker;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.fennolor.art.studio.decorate.DecorateMatrix;

/**
 * A text layer's matrix, parcelled as its nine values.
 */
public class StickerMatrix extends DecorateMatrix implements Parcelable {
    public static final Parcelable.Creator<StickerMatrix> CREATOR = new Parcelable.Creator<StickerMatrix>() {
        @Override
        public StickerMatrix createFromParcel(Parcel in) {
            StickerMatrix matrix = new StickerMatrix();
            float[] values = new float[9];
            // readFloatArray fills an existing array, so that array must have nine entries, the
            // length writeToParcel writes.
            in.readFloatArray(values);
            matrix.setValues(values);
            return matrix;
        }

        @Override
        public StickerMatrix[] newArray(int size) {
            return new StickerMatrix[size];
        }
    };

    public StickerMatrix() {
    }

    public StickerMatrix(Matrix src) {
        super(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        float[] values = new float[9];
        getValues(values);
        dest.writeFloatArray(values);
    }
}
