/*
 * Checks ImageRotator.rotateByExifOrientation against a 2×1 red and blue bitmap, telling each EXIF
 * orientation apart by which colour ends up at which pixel. NATIVE graphics mode makes Robolectric
 * really draw the pixels, so getPixel returns the transformed colours. Normal and undefined
 * orientations give null rather than a copy, so a null result means the source needs no change.
 */
package com.fennolor.art.studio.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageRotatorTest {

    /** Two pixels side by side: red on the left, blue on the right. */
    private static Bitmap redBlue() {
        // Two distinct colours in a two-pixel row make every turn and mirror produce a different
        // pixel pattern.
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.BLUE);
        return bitmap;
    }

    @Test
    public void exifOrientationsTurnAndMirrorIntoANewBitmap() {
        Bitmap source = redBlue();
        assertNull(ImageRotator.rotateByExifOrientation(source, ExifInterface.ORIENTATION_NORMAL));
        assertNull(ImageRotator.rotateByExifOrientation(source, ExifInterface.ORIENTATION_UNDEFINED));

        // A quarter turn makes the 2×1 image 1×2: red, from the left, lands on top and blue below
        // it.
        Bitmap turned = ImageRotator.rotateByExifOrientation(source, ExifInterface.ORIENTATION_ROTATE_90);
        assertNotSame(source, turned);
        assertEquals(1, turned.getWidth());
        assertEquals(Color.RED, turned.getPixel(0, 0));
        assertEquals(Color.BLUE, turned.getPixel(0, 1));

        // The opposite quarter turn puts blue on top instead.
        Bitmap back = ImageRotator.rotateByExifOrientation(source, ExifInterface.ORIENTATION_ROTATE_270);
        assertEquals(Color.BLUE, back.getPixel(0, 0));

        Bitmap mirrored = ImageRotator.rotateByExifOrientation(source, ExifInterface.ORIENTATION_FLIP_HORIZONTAL);
        assertEquals(Color.BLUE, mirrored.getPixel(0, 0));
        assertEquals(Color.RED, mirrored.getPixel(1, 0));

        // On a single row a half turn swaps the two pixels, giving the same pattern as the
        // horizontal mirror.
        Bitmap halfTurn = ImageRotator.rotateByExifOrientation(source, ExifInterface.ORIENTATION_ROTATE_180);
        assertEquals(Color.BLUE, halfTurn.getPixel(0, 0));

        // Transpose mirrors across the main diagonal, so the top-left red pixel stays at (0,0).
        Bitmap transposed = ImageRotator.rotateByExifOrientation(source, ExifInterface.ORIENTATION_TRANSPOSE);
        assertEquals(Color.RED, transposed.getPixel(0, 0));
    }
}
