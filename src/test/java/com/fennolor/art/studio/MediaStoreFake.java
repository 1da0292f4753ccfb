/*
 * Plays MediaStore's image provider under Robolectric. install registers it under
 * MediaStore.AUTHORITY, and add appends in-memory rows whose slots follow COLUMNS. query, delete
 * and openFile all read those same rows. query records each cursor it returns, so a test can check
 * afterwards that they were closed.
 */
package com.fennolor.art.studio;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore, played by the test: image rows (id, bucket, orientation, file), queried
 * by "_data like ?" or "_data=?", deleted with their files, opened by id.
 */
public class MediaStoreFake extends ContentProvider {
    /**
     * The order here is the row layout: slot 0 is the id, slot 4 the file path, and query finds
     * each requested column by its index in this array.
     */
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};
    private final List<Object[]> rows = new ArrayList<>();
    /** Every cursor handed out, to see that the app closes them. */
    public final List<Cursor> cursors = new ArrayList<>();

    public static MediaStoreFake install() {
        return Robolectric.buildContentProvider(MediaStoreFake.class).create(MediaStore.AUTHORITY).get();
    }

    /** Registers an image file in the given album; returns its id. */
    public long add(File file, String album, int orientation) {
        // Ids count up from 1 in the order rows are added. The date-modified slot reuses the id,
        // so a later add carries a larger date.
        long id = rows.size() + 1;
        // The bucket id is the album name's hashCode widened to long, so every image added under
        // the same album name shares one bucket.
        rows.add(new Object[]{id, (long) album.hashCode(), album, orientation, file.getAbsolutePath(), id});
        return id;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private boolean matches(Object[] row, String selection, String[] args) {
        if (selection == null) return true;
        String data = (String) row[4];
        // A like selection matches by substring once every % is stripped from args[0]; for example
        // "%/DCIM/%" matches any path containing "/DCIM/". Any other non-null selection needs the
        // path to equal args[0] exactly.
        if (selection.contains("like")) return data.contains(args[0].replace("%", ""));
        return data.equals(args[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        cursors.add(cursor);
        // Walks from the last row added to the first, so the newest images come first; sortOrder
        // is not read.
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object[] row = rows.get(i);
            if (!matches(row, selection, args)) continue;
            Object[] values = new Object[columns.length];
            // Each requested column is looked up in COLUMNS. A name missing from COLUMNS gives
            // index -1, and reading the row at -1 throws.
            for (int c = 0; c < columns.length; c++) values[c] = row[java.util.Arrays.asList(COLUMNS).indexOf(columns[c])];
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = 0;
        // Walks backwards so removing row i does not shift the rows still to be checked. Each
        // match also deletes its file on disk.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (matches(rows.get(i), selection, args)) {
                new File((String) rows.remove(i)[4]).delete();
                count++;
            }
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The id comes from the uri's last path segment, and the file opens read-only whatever
        // mode asks for.
        long id = ContentUris.parseId(uri);
        for (Object[] row : rows) {
            if ((long) row[0] == id) return ParcelFileDescriptor.open(new File((String) row[4]), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
