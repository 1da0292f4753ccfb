/*
 * Binds each ImageItem to a grid cell. The cell first shows a placeholder colour and is tagged
 * with its item, then a ThumbnailTask loads the bitmap in the background and sets it only if the
 * tag still matches. Clicks are reported with the bound position to a single listener.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.task.BaseAsyncTask;

import java.util.List;

/**
 * The saved images grid; each thumbnail is decoded off the UI thread.
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ImageHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<ImageItem> items;
    /**
     * Read at click time, so a listener set after binding still receives clicks. While it is null,
     * clicks are dropped.
     */
    private OnItemClickListener listener;

    public CollectionAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, final int position) {
        // Clears the bitmap a recycled cell kept from its previous item, so a stale picture is not
        // shown while the new one loads.
        holder.image.setImageResource(R.color.place_holder_even);
        // The tag is the identity check ThumbnailTask uses. Rebinding the cell to another item
        // changes the tag, so the older task's result is discarded.
        holder.image.setTag(items.get(position));
        new ThumbnailTask(holder.image, items.get(position)).execute();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this cell was bound.
                if (listener != null) listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Decodes one thumbnail, shown only if the cell still shows that item. */
    static class ThumbnailTask extends BaseAsyncTask<Void, Void, Bitmap> {
        private final ImageView view;
        private final ImageItem item;

        ThumbnailTask(ImageView view, ImageItem item) {
            this.view = view;
            this.item = item;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return item.loadThumbnail();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The comparison is by reference, so only the same ImageItem instance counts. A null
            // bitmap leaves the placeholder in place.
            if (bitmap != null && view.getTag() == item) view.setImageBitmap(bitmap);
        }
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ImageHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imv_item_collection);
        }
    }
}
