/*
 * Builds each page on demand from the images list. The page is inflated, its image is tagged and
 * filled by the shared CollectionAdapter.ThumbnailTask, and its two buttons forward the page
 * position to the listener. The list is held by reference, so after the owner changes it and calls
 * notifyDataSetChanged, getItemPosition makes the pager drop every page and rebuild from the
 * current list.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.model.ImageItem;

import java.util.ArrayList;

/**
 * Full-screen pages of saved images, each with a delete and a share button. A deleted image's page
 * leaves the pager.
 */
public class ImagePagerAdapter extends PagerAdapter {

    public interface PagerActionListener {
        void onDeleteClick(View view, int position);

        void onShareClick(View view, int position);
    }

    private final Context context;
    private final ArrayList<ImageItem> images;
    private PagerActionListener listener;

    public ImagePagerAdapter(Context context, ArrayList<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    public void setListener(PagerActionListener listener) {
        this.listener = listener;
    }

    public ImageItem getItem(int position) {
        // Positions outside the list, such as -1 or size(), return null instead of throwing.
        return position >= 0 && position < images.size() ? images.get(position) : null;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    /** Pages are rebuilt after a change, so a deleted image's page goes. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_image_pager, container, false);
        ImageView image = (ImageView) page.findViewById(R.id.imv_item_pager_image);
        // The tag lets ThumbnailTask confirm that the image still belongs to this item before it
        // sets the bitmap.
        image.setTag(images.get(position));
        new CollectionAdapter.ThumbnailTask(image, images.get(position)).execute();
        page.findViewById(R.id.imb_item_pager_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one this page was built for. Pages are rebuilt after each
                // change, so it matches the current list.
                if (listener != null) listener.onDeleteClick(v, position);
            }
        });
        page.findViewById(R.id.imb_item_pager_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onShareClick(v, position);
            }
        });
        // The pager expects the page to be added to the container here and removed again in
        // destroyItem.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
