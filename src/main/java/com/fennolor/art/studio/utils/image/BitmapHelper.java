package com.fennolor.art.studio.utils.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.logging.CommonUtils;

/**
 * Decodes the editor's pictures at most max pixels on their longer side.
 */
public class BitmapHelper {

    /** A bundled drawable by name; null when there is none. */
    public static Bitmap decodeResource(Resources resources, String drawableName, int max) {
        int id = resources.getIdentifier(drawableName, "drawable", R.class.getPackage().getName());
        if (id == 0) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, id, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = CommonUtils.calculateInSampleSize(bounds, max, max);
        return BitmapFactory.decodeResource(resources, id, options);
    }

    /** A downloaded sticker (its images are kept as .bin files). */
    public static Bitmap decodeStickerFile(String path, int max) {
        if (path == null) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = CommonUtils.calculateInSampleSize(bounds, max, max);
        return BitmapFactory.decodeFile(path, options);
    }

    /** The photo to edit, turned by its EXIF orientation and mutable: CommonUtils.loadBitmap. */
    public static Bitmap decodeImage(String path, int max) {
        return path == null ? null : CommonUtils.loadBitmap(path, max, true);
    }
}
