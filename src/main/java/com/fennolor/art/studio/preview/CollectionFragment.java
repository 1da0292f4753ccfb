/*
 * Shows the app's saved images as a two-column grid, with a banner ad underneath unless the user
 * is ad-free. Each onResume queries MediaStore for images whose path contains the app directory,
 * groups them by bucket into collections, rebuilds the adapter from the first collection and
 * restores the earlier scroll position. Tapping a tile opens a full-screen preview over that same
 * item list, and dismissing the preview reruns onResume. Back presses close a visible preview
 * first and otherwise notify the registered CollectionCallback.
 */
package com.fennolor.art.studio.preview;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cas.sweet.selfie.beauty.camera.R;
import com.fennolor.art.studio.adapter.CollectionAdapter;
import com.fennolor.art.studio.helpers.FragmentNavigator;
import com.fennolor.art.studio.helpers.ServiceKeys;
import com.fennolor.art.studio.model.ImageCollection;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.logging.AdsUtil;
import com.fennolor.art.studio.logging.CommonUtils;
import com.fennolor.art.studio.social.analytics.AnalyticsLogger;
import com.fennolor.art.studio.widget.GridSpacingItemDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment{
    private GridLayoutManager layoutManager;
    /**
     * Set in onAttach; loadCollections, buildItems and the analytics call all depend on it, so
     * they must not run before attachment.
     */
    Activity activity;
    /**
     * Rebuilt on every onResume: one entry per bucket in query order, followed by one summary
     * entry whose items describe each bucket.
     */
    List<ImageCollection> collections;
    private AdView adView;
    CollectionAdapter adapter;
    private RecyclerView recyclerView;
    View backButton;
    /**
     * Layout-manager state captured at the start of onResume, before the adapter is replaced, so
     * RestoreScrollRunnable can bring the old position back.
     */
    Parcelable scrollState;
    private AlertDialog.Builder dialogBuilder;

    View.OnClickListener backClickListener = new BackClickListener();
    CollectionCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_collection_view,
                container, false);

        // The builder only gets its message and a cancel button that does nothing, which just
        // closes the dialog.
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.delete_image_message);
        dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Do nothing
            }
        });

        backButton = fragmentView.findViewById(R.id.gallery_header_back_button);
        backButton.setOnClickListener(backClickListener);


        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.rcv_collection);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // Two matches the span count on the next line so the 10dp spacing lines up with the
        // columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, CommonUtils.dpToPx(getActivity(), 10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        // The AdView is created and attached even for ad-free users, so the pause, resume and
        // destroy calls below always have a view to act on.
        adView = new AdView(getActivity());
        adView.setAdUnitId(ServiceKeys.getAdUnitKey(getActivity()));
        adView.setAdSize(AdSize.SMART_BANNER);
        FrameLayout frameLayout = (FrameLayout) fragmentView.findViewById(R.id.adv_collection_fragment);

        frameLayout.addView(adView);
        // Ad-free users get the container hidden and no request is made; everyone else loads a
        // banner at once.
        if (AdsUtil.isAdFree(getActivity())) {
            frameLayout.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }

        return fragmentView;
    }
    @Override
    public void onDestroy() {
        // Releases the ad view's resources; the null check covers a destroy that happens before
        // onCreateView ran.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }
    private void openFullScreen(final int currentItem) {
        // Passes the first collection's items, the same list setupAdapter gave the adapter, so the
        // clicked grid position indexes the same image in the preview.
        FullscreenPreviewFragment fragment =
                FragmentNavigator.showFullscreenPreview(getActivity(),
                        R.id.fml_collection_fullscreen,
                        (ArrayList) collections.get(0).getItems(),
                        currentItem);

        fragment.setDismissListener(new FullscreenPreviewFragment.DismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the preview reruns onResume below, which reloads the collections and
                // replaces the adapter.
                onResume();
            }
        });

        AnalyticsLogger.logEvent(activity, "Collection-FullScreen");

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first visible position decides, further down, whether the scroll state is restored
        // at all.
        int savedIndex = layoutManager.findFirstVisibleItemPosition() ;
        if (layoutManager != null) {
            try {
                // Any failure while saving is swallowed, leaving scrollState as it was; the
                // restore runnable skips a null state.
                scrollState = layoutManager.onSaveInstanceState();
            } catch (Exception e) {
                //Do Nothing...
            }

        }
        loadCollections();
        setupAdapter();

        // Restoring is posted so it runs after the new adapter has been laid out; a list already
        // at the top (index 0) needs no restore.
        if (collections != null && savedIndex > 0 && recyclerView != null) {
            recyclerView.post(new RestoreScrollRunnable());
        }

        adapter.notifyDataSetChanged();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    public void setCallback(CollectionCallback callback) {
        this.callback = callback;
    }




    private void setupAdapter() {
        // With images present, the adapter shows collections[0], the bucket holding the newest
        // image, because the query sorts by modification date descending.
        if (collections.size() <= 0) {
            adapter = new CollectionAdapter(getActivity(), new ArrayList<ImageItem>());
        } else {
            adapter = new CollectionAdapter(getActivity(), collections.get(0).getItems());
        }

        adapter.setOnItemClickListener(new ItemClickListener());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Turns one bucket's parallel id, orientation and path lists into grid items with an empty
     * name, a zero count and a false flag. The three lists must be the same length;
     * loadCollections keeps them aligned by appending to all three for every row.
     */
    private List<ImageItem> buildItems(int position) {
        List<ImageItem> result = new ArrayList<>();
        ImageCollection singleCollection = collections.get(position);

        List<Long> images = singleCollection.getImageIds();
        List<Integer> orientations = singleCollection.getOrientations();
        List<String> paths = singleCollection.getPaths();

        for (int i = 0; i < images.size(); i++) {
            result.add(new ImageItem(activity, "", 0, false, images.get(i), orientations.get(i), paths.get(i)));
        }

        return result;
    }

    // Groups the images under the app's directory by bucket; a last entry holds one item per bucket.
    private boolean loadCollections() {
        collections = new ArrayList<>();

        List<Integer> bucketList = new ArrayList<>();
        // Matches images whose file path contains the app's directory string anywhere, newest
        // first; the cursor is closed at the end of the method.
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.DATA},
                "_data like ? ",
                new String[]{"%" + getString(R.string.directory) + "%"},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        );

        if (cursor != null && cursor.moveToFirst()) {
            int bucketDisplayIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int imageIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            do {
                ImageCollection obj = new ImageCollection();
                // bucketList and collections share indexes: a bucket's id sits at the same
                // position as its ImageCollection, so indexOf finds the right entry. That holds
                // because both are appended together, before the summary entry is added.
                int currentId = cursor.getInt(bucketIdIndex);
                obj.setBucketId(currentId);

                if (bucketList.contains(currentId)) {
                    ImageCollection temp = collections.get((bucketList.indexOf(obj.getBucketId())));
                    temp.getImageIds().add(cursor.getLong(imageIdIndex));
                    temp.getOrientations().add(cursor.getInt(orientationIndex));
                    temp.getPaths().add(cursor.getString(pathIndex));
                    // Skips the new-bucket code below; the object built above is thrown away for
                    // repeat buckets.
                    continue;
                }

                String bucketName = cursor.getString(bucketDisplayIndex);
                bucketList.add(currentId);
                obj.setName(bucketName);
                // Because rows come newest first, the first row seen for a bucket supplies its
                // cover, so the cover is the bucket's newest image.
                obj.setCoverImageId(cursor.getLong(imageIdIndex));
                obj.getImageIds().add(obj.getCoverImageId());
                collections.add(obj);
                obj.getOrientations().add(cursor.getInt(orientationIndex));
                obj.getPaths().add(cursor.getString(pathIndex));
            } while (cursor.moveToNext());


            List<ImageItem> backItems = new ArrayList<>();
            // One summary item per bucket with its name, image count and cover, using the cover's
            // orientation (index 0). Example: rows A (bucket 7), B (bucket 3), C (bucket 7) give
            // collections [7:{A,C}, 3:{B}], then a third entry holding "bucket 7, count 2, cover
            // A" and "bucket 3, count 1, cover B".
            for (int i = 0; i < collections.size(); i++) {
                backItems.add(new ImageItem(activity, collections.get(i).getName(),
                        collections.get(i).getImageIds().size(), true,
                        collections.get(i).getCoverImageId(), collections.get(i).getOrientations().get(0)));
            }
            collections.add(new ImageCollection());
            collections.get(collections.size() - 1).setItems(backItems);
            // Runs to size minus one so the summary entry appended above keeps its own items.
            for (int i = 0; i < collections.size() - 1; i++) {
                collections.get(i).setItems(buildItems(i));
            }

        } else {
            // With no rows the loops do nothing, so collections ends up holding one empty summary
            // entry with an empty item list.
            List<ImageItem> backItems = new ArrayList<>();
            for (int i = 0; i < collections.size(); i++) {
                backItems.add(new ImageItem(activity, collections.get(i).getName(),
                        collections.get(i).getImageIds().size(), true,
                        collections.get(i).getCoverImageId(), collections.get(i).getOrientations().get(0)));
            }
            collections.add(new ImageCollection());
            collections.get(collections.size() - 1).setItems(backItems);
            for (int i = 0; i < collections.size() - 1; i++) {
                collections.get(i).setItems(buildItems(i));
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return true;

    }


    public boolean onBackPressed() {
        return handleBack();
    }

    /**
     * Always returns true, so the caller treats the back press as handled whether a preview was
     * closed, the callback ran, or nothing happened.
     */
    boolean handleBack() {
        FullscreenPreviewFragment fragment = FragmentNavigator.findFullscreenPreview(getActivity());
        if (fragment != null && fragment.isVisible()) {
            fragment.close();
        } else if (callback != null) {
            callback.onCollectionClosed();
        }
        return true;
    }


    class ItemClickListener implements CollectionAdapter.OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            openFullScreen(position);
        }
    }


    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The listener is attached only to the header back button; any other id is ignored.
            switch (v.getId()) {
                case R.id.gallery_header_back_button:
                    handleBack();
                    break;
                default:
                    break;
            }
        }
    }

    public interface CollectionCallback {
        void onCollectionClosed();
    }


    class RestoreScrollRunnable implements Runnable {
        @Override
        public void run() {
            // Null when saving the state threw in onResume, in which case the grid keeps whatever
            // position the new adapter gives it.
            if (scrollState != null) {
                layoutManager.onRestoreInstanceState(scrollState);
            }
        }
    }
}
