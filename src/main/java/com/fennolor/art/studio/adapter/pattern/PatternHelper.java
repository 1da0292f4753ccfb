/*
 * Drives two stacked panels. loadPatterns fills packs and builds adapter for the first panel.
 * Choosing a pack builds a fresh frames adapter, sets it on the second panel's list and swaps
 * which panel is visible. Choosing a frame, directly or through selectPackFrame or selectFrame,
 * decodes it on the calling thread, keeps it in patternBitmap and passes it to the listener.
 * Before loadPatterns, packs is empty, so the select methods return without effect.
 */
package com.fennolor.art.studio.adapter.pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.adapter.StickerItemAdapter;
import com.fennolor.art.studio.model.StickerItem;
import com.fennolor.art.studio.sticker.FavouriteDemoCatalog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's frames: the packs (the built-in "_default_frame" pack, then the frame packs
 * downloaded under files/f/), and in a second panel the frames of the chosen pack. Choosing a
 * frame hands the editor a new full-size frame bitmap, or null for no frame.
 */
public class PatternHelper {
    public static final String DEFAULT_PACK = "_default_frame";

    public interface PatternListener {
        void onPatternReady(int position, Bitmap frame);

        void onPatternPreview(Bitmap bitmap);

        void onPatternDeselected(int position);

        void onPatternsLoading();
    }

    private final Context context;
    private final PatternListener listener;
    private final LinearLayout patternLayout;
    private final LinearLayout colorLayout;
    private final RecyclerView colorList;
    /**
     * After loadPatterns, index 0 holds the built-in pack and the downloaded packs follow in name
     * order.
     */
    private final List<StickerItem> packs = new ArrayList<>();
    /**
     * Replaced rather than cleared on each showPack, so framesAdapter and deliver always read the
     * same list.
     */
    private List<StickerItem> frames = new ArrayList<>();
    private StickerItemAdapter framesAdapter;
    public StickerItemAdapter adapter;
    /**
     * The last delivered frame. It is null for no frame or for a file that could not be decoded.
     */
    public Bitmap patternBitmap;

    public PatternHelper(Context context, PatternListener listener, LinearLayout patternLayout, LinearLayout colorLayout,
                         RecyclerView colorList, int normalColor, int selectedColor) {
        this.context = context;
        this.listener = listener;
        this.patternLayout = patternLayout;
        this.colorLayout = colorLayout;
        this.colorList = colorList;
    }

    /**
     * Calling this again clears packs and builds a new adapter, which the caller must attach
     * again.
     */
    public void loadPatterns(Context context, int normalColor, int selectedColor, boolean showLabels) {
        listener.onPatternsLoading();
        packs.clear();
        StickerItem builtIn = new StickerItem(FavouriteDemoCatalog.frameIds[0]);
        // The name is set after construction so that packIndex can find this pack by DEFAULT_PACK.
        builtIn.name = DEFAULT_PACK;
        packs.add(builtIn);
        File[] downloaded = new File(context.getFilesDir(), "f").listFiles();
        if (downloaded != null) {
            Arrays.sort(downloaded);
            for (File pack : downloaded) {
                // Only directories count as packs. filePath points at a sibling png named after
                // the directory, e.g. files/f/spring gets files/f/spring.png.
                if (!pack.isDirectory()) continue;
                StickerItem item = new StickerItem(pack.getName(), null, null, false, 2);
                item.filePath = new File(pack.getParentFile(), pack.getName() + ".png").getAbsolutePath();
                packs.add(item);
            }
        }
        adapter = new StickerItemAdapter(packs, context, R.layout.item_overlay_pattern);
        adapter.setShowLabel(showLabels);
        adapter.setHighlightSelection(true);
        adapter.setOnItemSelectedListener(new StickerItemAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(StickerItem item, int position) {
                showPack(position);
            }
        });
    }

    private List<StickerItem> framesOf(int packIndex) {
        List<StickerItem> list = new ArrayList<>();
        // Pack 0 is built from the bundled frame ids instead of from files.
        if (packIndex == 0) {
            for (int id : FavouriteDemoCatalog.frameIds) list.add(new StickerItem(id));
            return list;
        }
        // A pack's frames are the .bin files in its directory, sorted by name. A missing directory
        // makes listFiles return null, which yields an empty list.
        File[] files = new File(context.getFilesDir(), "f/" + packs.get(packIndex).name).listFiles();
        if (files == null) return list;
        Arrays.sort(files);
        for (File file : files) {
            if (!file.getName().endsWith(".bin")) continue;
            StickerItem frame = new StickerItem(file.getName(), null, null, false, 2);
            frame.filePath = file.getAbsolutePath();
            list.add(frame);
        }
        return list;
    }

    /** Shows the pack's frames in the second panel. */
    private void showPack(int packIndex) {
        // Highlights the pack even when called from selectPackFrame or selectFrame, so the first
        // panel matches the shown frames.
        adapter.setSelectedPosition(packIndex);
        frames = framesOf(packIndex);
        // Building a new adapter for each pack drops the previous frame highlight.
        framesAdapter = new StickerItemAdapter(frames, context, R.layout.item_overlay_pattern);
        framesAdapter.setShowLabel(false);
        framesAdapter.setHighlightSelection(true);
        framesAdapter.setOnItemSelectedListener(new StickerItemAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(StickerItem item, int position) {
                deliver(position);
            }
        });
        colorList.setAdapter(framesAdapter);
        colorLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the pack panel's space in the layout.
        patternLayout.setVisibility(View.INVISIBLE);
    }

    /** The built-in pack's frames are "no frame" entries; a pack's frame is decoded at full size. */
    private void deliver(int frameIndex) {
        // An index of -1 clears the frame highlight.
        if (framesAdapter != null) framesAdapter.setSelectedPosition(frameIndex);
        // An index outside the list, such as -1, means no frame and yields a null bitmap.
        StickerItem frame = frameIndex >= 0 && frameIndex < frames.size() ? frames.get(frameIndex) : null;
        // Decodes at full size on the calling thread. A failed decode also gives null.
        Bitmap bitmap = frame == null || frame.getDrawableRes() != 0 ? null : BitmapFactory.decodeFile(frame.filePath);
        patternBitmap = bitmap;
        // A negative index is reported as position 0. Only the null bitmap marks that there is no
        // frame.
        listener.onPatternReady(Math.max(frameIndex, 0), bitmap);
    }

    private int packIndex(String pack) {
        for (int i = 0; i < packs.size(); i++) {
            // Matches the exact name, and the first match wins.
            if (packs.get(i).name.equals(pack)) return i;
        }
        return -1;
    }

    public void selectPackFrame(String pack, int index) {
        int packIndex = packIndex(pack);
        // Unknown pack names are ignored.
        if (packIndex < 0) return;
        showPack(packIndex);
        deliver(index);
    }

    public void selectPack(String pack) {
        // Delivers frame 0 of the pack, or null when the pack has no frames.
        selectPackFrame(pack, 0);
    }

    /** frameIndex -1 means no frame. */
    public void selectFrame(int frameIndex, int packIndex) {
        // Out-of-range pack indices are ignored. frameIndex is not checked here, because deliver
        // treats an out-of-range value as no frame.
        if (packIndex < 0 || packIndex >= packs.size()) return;
        showPack(packIndex);
        deliver(frameIndex);
    }
}
