/*
 * Holds fixed demo content for a favourites screen: the class initializer loads six
 * drawable-backed ImageItems into favouriteDemos and fills a one-element frameIds array.
 */
package com.fennolor.art.studio.sticker;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class FavouriteDemoCatalog {

    /**
     * Only the reference is final; the list itself stays mutable, so any class can add or remove
     * items after the six loaded below.
     */
    public static final List<ImageItem> favouriteDemos = new ArrayList<>();
    public static final List<ImageItem> favouritesCache = null;
    public static final List<ImageItem> favouritesBackup = null;
    public static final int[] frameIds;

    static {
        favouriteDemos.add(new ImageItem(R.drawable.favourite_demo_sweet_selfie_001));
        favouriteDemos.add(new ImageItem(R.drawable.favourite_demo_sweet_selfie_002));
        favouriteDemos.add(new ImageItem(R.drawable.favourite_demo_sweet_selfie_003));
        favouriteDemos.add(new ImageItem(R.drawable.favourite_demo_sweet_selfie_004));
        favouriteDemos.add(new ImageItem(R.drawable.favourite_demo_sweet_selfie_005));
        favouriteDemos.add(new ImageItem(R.drawable.favourite_demo_sweet_selfie_006));
        frameIds = new int[] { R.drawable.no_pattern_frame };
    }
}
