package com.fennolor.art.studio.helpers.media;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the image an image picker returned into a file path, then calls back.
 */
public class ImagePicker {

    public interface PickCallback {
        void onFinished();
    }

    private final Activity activity;
    private PickCallback callback;
    public String imagePath;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PickCallback callback) {
        this.callback = callback;
    }

    /**
     * A file uri gives its path, a MediaStore uri its DATA column; any other content is copied into
     * the cache first. Nothing happens without a uri or when it can't be read.
     */
    public void handleResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) return;
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) path = cursor.getString(0);
            } catch (RuntimeException e) {
                path = null;
            }
            if (path == null || !new File(path).isFile()) path = copyToCache(uri);
        }
        if (path == null) return;
        imagePath = path;
        if (callback != null) callback.onFinished();
    }

    private String copyToCache(Uri uri) {
        File target = new File(activity.getCacheDir(), "picked_image");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return target.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
