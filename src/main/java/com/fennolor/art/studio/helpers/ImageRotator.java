/*
 * Converts an EXIF orientation code into a rotation and/or mirror matrix and draws a transformed
 * copy of the bitmap with it.
 */
package com.fennolor.art.studio.helpers;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

public class ImageRotator {

    /**
     * A new bitmap turned and mirrored as the EXIF orientation asks, or null when nothing changes
     * (normal or unknown orientation, or no bitmap). The input is never returned.
     */
    public static Bitmap rotateByExifOrientation(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                // Mirrors left to right; no rotation.
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose is a quarter turn followed by a left-right mirror; postScale makes the
                // mirror come after the rotation.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // Transverse is a quarter turn the other way, then the same mirror.
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return null;
        }
        // Checked after the switch, so an unknown orientation gives null whether or not a bitmap
        // is passed.
        if (bitmap == null) return null;
        // Filtering smooths the result. For the quarter turns, width and height swap: 4000x3000
        // becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
