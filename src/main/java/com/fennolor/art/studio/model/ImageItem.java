package com.fennolor.art.studio.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.fennolor.art.studio.logging.CommonUtils;

/**
 * A gallery album (bucket), a photo, a saved image, or a bundled favourite drawable. An album's
 * getPath is its name, shown as its label; a photo picked from MediaStore has an empty one.
 */
public class ImageItem extends StickerItem {
    private static final int THUMBNAIL_SIZE = 300;

    private Context context;
    private String label;
    private int photoCount;
    private boolean isBucket;
    private long imageId;
    private int orientation;
    private String path;
    private int selectedCount;

    public ImageItem(Context context, String name, int count, boolean isBucket, long imageId, int orientationDegrees) {
        this(context, name, count, isBucket, imageId, orientationDegrees, null);
    }

    public ImageItem(Context context, String name, int count, boolean isBucket, long imageId, int orientationDegrees, String path) {
        this.context = context;
        this.label = name;
        this.photoCount = count;
        this.isBucket = isBucket;
        this.imageId = imageId;
        this.orientation = orientationDegrees;
        this.path = path;
    }

    /** An image file; its EXIF orientation is applied when it is decoded. */
    public ImageItem(Context context, int exifOrientation, String path) {
        this.context = context;
        this.path = path;
    }

    public ImageItem(int drawableRes) {
        super(drawableRes);
    }

    @Override
    public String getPath() {
        if (isBucket) return label;
        return path == null ? "" : path;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public long getImageId() {
        return imageId;
    }

    public int getOrientation() {
        return orientation;
    }

    /** Decodes a small copy; call it off the UI thread. */
    public Bitmap loadThumbnail() {
        if (imageId > 0) {
            return CommonUtils.loadBitmapFromMediaStore(context, imageId, orientation, THUMBNAIL_SIZE, false);
        }
        if (path != null && !path.isEmpty()) {
            return CommonUtils.loadBitmap(path, THUMBNAIL_SIZE, false);
        }
        return null;
    }
}
