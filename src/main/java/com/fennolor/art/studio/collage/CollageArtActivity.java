/*
 * Reads photo ids and orientations from the launching intent, renders the collage in a background
 * task and shows it. save does nothing until that task has stored its result in collage. Saving
 * compresses the bitmap as JPEG into a timestamped file, asks the media scanner to index it, and
 * starts SaveActivity with the path and the sharing and ad extras.
 */
package com.fennolor.art.studio.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.activity.SaveActivity;
import com.fennolor.art.studio.logging.AdsUtil;
import com.fennolor.art.studio.logging.CommonUtils;
import com.fennolor.art.studio.task.BaseAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lays the photos picked in the gallery out as a plain grid collage; save writes it to the save
 * folder and opens the save screen.
 */
public class CollageArtActivity extends AppCompatActivity {
    /**
     * The collage is a square with this many pixels per side.
     */
    static final int COLLAGE_SIZE = 1080;
    /**
     * Inset in pixels on every side of a cell, so neighbouring photos end up 16 pixels apart.
     */
    static final int SPACING = 8;

    private Bitmap collage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        // Either extra may be missing. A null id list renders an empty white collage, and missing
        // orientations count as 0.
        final long[] ids = getIntent().getLongArrayExtra("photo_id_list");
        final int[] orientations = getIntent().getIntArrayExtra("photo_orientation_list");
        findViewById(R.id.imb_collage_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_collage_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Photos are decoded off the UI thread, and the result is applied on the UI thread in
        // onPostExecute.
        new BaseAsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return render(ids == null ? new long[0] : ids, orientations);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                collage = result;
                ((ImageView) findViewById(R.id.imv_collage)).setImageBitmap(result);
            }
        }.execute();
    }

    /** Cells in a near-square grid, each photo cropped to fill its cell. */
    Bitmap render(long[] ids, int[] orientations) {
        // Columns are the ceiling of the square root, and rows are just enough to hold every
        // photo. For example, 5 photos give 3 columns and 2 rows, with cells of 360 by 540 pixels.
        int columns = (int) Math.ceil(Math.sqrt(ids.length));
        // Guards this division when there are no photos. With no photos the loop never runs, so
        // the cell sizes are never computed.
        int rows = columns == 0 ? 0 : (ids.length + columns - 1) / columns;
        Bitmap result = Bitmap.createBitmap(COLLAGE_SIZE, COLLAGE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < ids.length; i++) {
            int cellWidth = COLLAGE_SIZE / columns;
            int cellHeight = COLLAGE_SIZE / rows;
            Bitmap photo = CommonUtils.loadBitmapFromMediaStore(this, ids[i],
                    orientations != null && i < orientations.length ? orientations[i] : 0, Math.max(cellWidth, cellHeight), false);
            // A photo that fails to load leaves its cell white, and later photos keep their
            // places.
            if (photo == null) continue;
            // Cells fill row by row: photo i sits in column i % columns and row i / columns, inset
            // by SPACING. For example, photo 4 of 5 spans x 368 to 712 and y 548 to 1072.
            Rect cell = new Rect((i % columns) * cellWidth + SPACING, (i / columns) * cellHeight + SPACING,
                    (i % columns + 1) * cellWidth - SPACING, (i / columns + 1) * cellHeight - SPACING);
            // The larger scale makes the photo cover the cell, and the source rectangle is the
            // centred part with the cell's shape. For example, a 1000 by 1000 photo in a 344 by
            // 524 cell gives scale 0.524 and a 656 by 1000 source that starts 172 pixels from the
            // left.
            float scale = Math.max((float) cell.width() / photo.getWidth(), (float) cell.height() / photo.getHeight());
            int w = Math.round(cell.width() / scale), h = Math.round(cell.height() / scale);
            int left = (photo.getWidth() - w) / 2, top = (photo.getHeight() - h) / 2;
            canvas.drawBitmap(photo, new Rect(left, top, left + w, top + h), cell, null);
            // Recycled at once so each photo's pixels are freed before the next one loads.
            photo.recycle();
        }
        return result;
    }

    private void save() {
        // There is nothing to save until rendering has finished.
        if (collage == null) return;
        // If the folder cannot be made, the FileOutputStream below throws and the failure toast is
        // shown.
        File dir = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory));
        dir.mkdirs();
        // The millisecond timestamp keeps the names of separate saves distinct.
        File file = new File(dir, "collage_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            collage.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            // When writing fails, this returns before the scan and before the save screen opens.
            return;
        }
        // Indexes the new file so gallery apps can list it.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("imagePath", file.getAbsolutePath());
        intent.putExtra("folder", getString(R.string.directory));
        intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
        // Ads are requested only when the user is not ad free.
        intent.putExtra("should_show_ads", !AdsUtil.isAdFree(this));
        intent.putExtra("show_inter_ad", true);
        startActivity(intent);
    }
}
