/*
 * Feeds a GridView with one cell per ImageItem and loads each cell's thumbnail off the UI thread.
 * getView reuses recycled cells through a ViewHolder kept in the view tag. It fills either the
 * path and photo-count text or, for an item with an empty path, a selected-count badge, and then
 * calls loadImage. loadImage sets a placeholder TaskBitmapDrawable that weakly holds the
 * ImageLoadTask. That lets shouldLoadImage and getImageTask read the running task back from the
 * ImageView, cancel one for a different photo, and let onPostExecute set its bitmap only while it
 * is still that view's task.
 */
package com.fennolor.art.studio.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.task.BaseAsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    /**
     * Held as passed, not copied; getCount, getItem and getView all index this same list, so a
     * position must stay within its current size.
     */
    List<ImageItem> items;
    /**
     * Decoded once and shared by every placeholder drawable, so each cell still waiting for a
     * thumbnail shows this bitmap.
     */
    Bitmap emptyPhoto;
    LayoutInflater inflater;
    Context context;
    GridView gridView;
    String countFormat = null;

    public GalleryAdapter(Context context, List<ImageItem> items, GridView gridView) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        emptyPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.context = context;
        countFormat = context.getString(R.string.gallery_photos);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item, null);
            viewHolder = new ViewHolder();
            viewHolder.pathText = (TextView) convertView.findViewById(R.id.textView_path);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.textViewCount);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.container = convertView.findViewById(R.id.grid_item_text_container);
            viewHolder.selectedCountText = (TextView) convertView.findViewById(R.id.textViewSelectedItemCount);
            // The holder travels with the view, so a recycled cell skips the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final String path = items.get(position).getPath();
        // An item with no path is drawn as a selection cell: the text container is removed from
        // layout and only the selected-count badge may show.
        if (path == null || path.length() == 0) {

            // Cells are recycled between both branches, so each branch resets the visibility the
            // other one may have set.
            if (viewHolder.container.getVisibility() == View.VISIBLE) {
                viewHolder.container.setVisibility(View.GONE);
            }

            if (items.get(position).getSelectedCount() > 0) {
                // Appending an empty string makes a String; passing the int to setText would treat
                // it as a string resource id. A count of 3 shows "3".
                viewHolder.selectedCountText.setText(items.get(position).getSelectedCount() + "");
                if (viewHolder.selectedCountText.getVisibility() == View.INVISIBLE) {
                    viewHolder.selectedCountText.setVisibility(View.VISIBLE);
                }
            } else {
                if (viewHolder.selectedCountText.getVisibility() == View.VISIBLE) {
                    viewHolder.selectedCountText.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (viewHolder.container.getVisibility() == View.GONE) {
                viewHolder.container.setVisibility(View.VISIBLE);
            }

            viewHolder.pathText.setText(items.get(position).getPath());
            // Fallback format: with "%d" a count of 12 is shown as "12".
            if (countFormat == null) {
                countFormat = "%d";
            }
            viewHolder.countText.setText(String.format(countFormat, items.get(position).getPhotoCount()));
            // A path cell never shows the badge, even when the recycled view last held a selection
            // cell.
            if (viewHolder.selectedCountText.getVisibility() == View.VISIBLE) {
                viewHolder.selectedCountText.setVisibility(View.INVISIBLE);
            }
        }

        // The photo's id, not the grid position, keys this load, so a cell whose item changed
        // loads the new photo.
        loadImage(items.get(position).getImageId(), viewHolder.imageView, items.get(position));

        return convertView;
    }

    /**
     * The placeholder carrying the task is set on the view before execute, so a later
     * shouldLoadImage call for the same view already finds this task. When shouldLoadImage returns
     * false, the view keeps its current drawable and its running load.
     */
    public void loadImage(long photoId, ImageView imageView, ImageItem photo) {
        if (shouldLoadImage(photoId, imageView)) {
            ImageLoadTask task = new ImageLoadTask(imageView, photo);

            TaskBitmapDrawable drawable = new TaskBitmapDrawable(context.getResources(), emptyPhoto, task);
            imageView.setImageDrawable(drawable);

            task.execute(photoId);
        }
    }

    /**
     * Returns false when the view is already loading the same photo; otherwise cancels
     * any load still running for the view and returns true.
     */
    public static boolean shouldLoadImage(long photoId, ImageView imageView) {
        ImageLoadTask task = getImageTask(imageView);

        // No task means no placeholder is on the view, including after a load has replaced it with
        // the finished bitmap, so that view is loaded again.
        if (task == null) {
            return true;
        }

        // task.photoId stays 0 until doInBackground runs, so 0 means the task has not started;
        // such a task is cancelled and replaced. For the same reason id 0 never counts as a
        // match and always reloads.
        long photoIdBit = task.photoId;

        // Example: a task that started for id 7 is cancelled when id 9 is requested, while a
        // second request for 7 returns false and leaves it running.
        if (photoIdBit == 0 || photoIdBit != photoId) {
            task.cancel(true);
            return true;
        }

        return false;
    }

    /**
     * Placeholder drawable that remembers the task loading the real bitmap.
     */
    static class TaskBitmapDrawable extends BitmapDrawable {
        /**
         * A weak reference, so the drawable does not keep a task alive; once the task is
         * collected, getTask returns null and shouldLoadImage treats the view as having no task.
         */
        private final WeakReference<ImageLoadTask> taskReference;

        public TaskBitmapDrawable(Resources resources, Bitmap bitmap, ImageLoadTask task) {
            super(resources, bitmap);
            this.taskReference = new WeakReference<ImageLoadTask>(task);
        }

        public ImageLoadTask getTask() {
            return taskReference.get();
        }
    }

    private static ImageLoadTask getImageTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof TaskBitmapDrawable) {
                TaskBitmapDrawable taskBitmapDrawable = (TaskBitmapDrawable) drawable;
                return taskBitmapDrawable.getTask();
            }
        }
        return null;
    }

    class ImageLoadTask extends BaseAsyncTask<Long, Void, Bitmap> {

        /**
         * Weak, so a pending task does not keep a scrolled-away view alive; the view may be gone
         * by the time the result arrives.
         */
        private final WeakReference<ImageView> imageViewRef;
        private ImageItem photo;
        private long photoId = 0;

        public ImageLoadTask(final ImageView imageView, ImageItem photo) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.photo = photo;
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            // Only params[0] is read, and it is stored before the thumbnail load so
            // shouldLoadImage can match the task while it runs.
            photoId = params[0];
            return this.photo.loadThumbnail();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A cancelled task still reaches here with its bitmap; nulling it makes the check
            // below skip the view.
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
                final ImageView imageView = imageViewRef.get();
                // Only the task still attached to the view may set its bitmap
                if (this == getImageTask(imageView)) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    static class ViewHolder {
        TextView pathText;
        TextView selectedCountText;
        ImageView imageView;
        View container;
        TextView countText;
    }

}
