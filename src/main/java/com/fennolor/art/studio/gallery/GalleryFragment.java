/*
 * Loads every external MediaStore image once when the view is created and groups them by bucket,
 * newest-modified first. It then shows a grid of album covers. Tapping an album swaps the grid to
 * that album's photos, and tapping a photo toggles it in a selection list that numbers photos 1,
 * 2, 3 in tap order. The selection is kept while moving between albums. A null shownPhotos marks
 * the album grid, and both the back button and grid taps branch on it. Done hands the selected ids
 * and orientations to the listener.
 */
package com.fennolor.art.studio.gallery;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks photos for a collage: the MediaStore albums in a grid, then an album's photos, each
 * numbered in the order it was selected, up to the maximum (one in single mode).
 */
public class GalleryFragment extends Fragment {
    /**
     * The cap for multi-photo mode; setMaxSelection replaces it, and toggle caps at one instead in
     * single mode.
     */
    public static final int MAX_SELECTION = 9;

    public interface GalleryListener {
        void onPhotosSelected(long[] ids, int[] orientations, boolean isScrapBook, boolean isShape);

        void onClose();
    }

    private GalleryListener listener;
    private boolean editMode;
    private boolean singleSelection;
    private boolean cameraEnabled;
    private int maxSelection = MAX_SELECTION;
    private final List<ImageItem> albums = new ArrayList<>();
    /**
     * Bucket id to its photos, in the order each bucket first appears in the date-descending
     * query, so each list starts with its newest photo; showPhotos relies on this order matching
     * albums.
     */
    private final Map<Long, List<ImageItem>> albumPhotos = new LinkedHashMap<>();
    /**
     * In tap order; index plus one is the number drawn on the photo. showAlbums leaves it
     * untouched, so picks from several albums add up.
     */
    private final List<ImageItem> selected = new ArrayList<>();
    /**
     * Null while the album grid is shown; otherwise the photo list of the open album.
     */
    private List<ImageItem> shownPhotos;
    private GridView grid;
    private TextView title;

    public void setGalleryListener(GalleryListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    /**
     * Read only when a photo is added, so lowering it leaves an existing larger selection as it
     * is.
     */
    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        grid = (GridView) view.findViewById(R.id.gdv_gallery);
        title = (TextView) view.findViewById(R.id.txt_gallery_title);
        view.findViewById(R.id.imb_gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From an album's photos, back returns to the album grid; from the album grid it
                // closes through the listener.
                if (shownPhotos != null) showAlbums();
                else close();
            }
        });
        view.findViewById(R.id.btn_gallery_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                // In the album grid, position indexes albums, which line up with albumPhotos'
                // iteration order.
                if (shownPhotos == null) showPhotos(position);
                else toggle(shownPhotos.get(position));
            }
        });
        // Fills both collections before the first showAlbums so the grid has data.
        loadAlbums();
        showAlbums();
        return view;
    }

    private void loadAlbums() {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION};
        Map<Long, String> names = new LinkedHashMap<>();
        // The column order fixes the indices read below: 0 id, 1 bucket, 2 name, 3 orientation. A
        // null cursor skips the loop, and try-with-resources closes the cursor.
        try (Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                long bucket = cursor.getLong(1);
                // The first row of a bucket creates its list and records its name; later rows only
                // append.
                if (!albumPhotos.containsKey(bucket)) {
                    albumPhotos.put(bucket, new ArrayList<ImageItem>());
                    names.put(bucket, cursor.getString(2));
                }
                // A photo gets an empty name, count 0 and isBucket false, so its getPath is the
                // empty string.
                albumPhotos.get(bucket).add(new ImageItem(getActivity(), "", 0, false, cursor.getLong(0), cursor.getInt(3)));
            }
        }
        // Every list holds at least one photo, because a list is created only when a row is added.
        // Example: three photos in bucket A and one in B, with A's newest photo first, gives
        // albums [A(3), B(1)], each with its newest photo as cover.
        for (Map.Entry<Long, List<ImageItem>> album : albumPhotos.entrySet()) {
            ImageItem cover = album.getValue().get(0);
            String name = names.get(album.getKey());
            // A null bucket name becomes an empty label.
            albums.add(new ImageItem(getActivity(), name == null ? "" : name, album.getValue().size(), true,
                    cover.getImageId(), cover.getOrientation()));
        }
    }

    private void showAlbums() {
        // Clearing it switches grid taps and back presses to album mode.
        shownPhotos = null;
        title.setText(R.string.gallery);
        grid.setAdapter(new GalleryAdapter(getActivity(), albums, grid));
    }

    private void showPhotos(int albumPosition) {
        // The map's values are copied into a list so the album's grid position can index them.
        shownPhotos = new ArrayList<>(albumPhotos.values()).get(albumPosition);
        title.setText(albums.get(albumPosition).getPath());
        grid.setAdapter(new GalleryAdapter(getActivity(), shownPhotos, grid));
    }

    /** A photo tapped again leaves the selection; the others keep their order. */
    private void toggle(ImageItem photo) {
        // The photo objects are the same across album switches, so a photo selected in another
        // album is still found here and removed.
        if (selected.remove(photo)) {
            photo.setSelectedCount(0);
        } else {
            // In single mode a new tap replaces the earlier photo instead of adding to it.
            if (singleSelection && !selected.isEmpty()) {
                selected.get(0).setSelectedCount(0);
                selected.clear();
            }
            // A full selection ignores the tap and skips the redraw; with a cap of 9 and nine
            // photos chosen, a tenth tap does nothing.
            if (selected.size() >= (singleSelection ? 1 : maxSelection)) return;
            selected.add(photo);
        }
        // Renumbers every selected photo so numbers close any gap: removing b from [a, b, c]
        // leaves a as 1 and c as 2.
        for (int i = 0; i < selected.size(); i++) selected.get(i).setSelectedCount(i + 1);
        ((GalleryAdapter) grid.getAdapter()).notifyDataSetChanged();
    }

    private void confirm() {
        // With nothing selected or no listener, Done does nothing and the fragment stays open.
        if (selected.isEmpty() || listener == null) return;
        long[] ids = new long[selected.size()];
        int[] orientations = new int[selected.size()];
        for (int i = 0; i < selected.size(); i++) {
            ids[i] = selected.get(i).getImageId();
            orientations[i] = selected.get(i).getOrientation();
        }
        // The arrays are parallel and in selection order; the scrapbook and shape flags are always
        // false from here.
        listener.onPhotosSelected(ids, orientations, false, false);
    }

    public void close() {
        if (listener != null) listener.onClose();
    }
}
