/*
 * Fills a grid with one thumbnail per post and reports each tap with the post and its position.
 * Picasso loads every image at a fixed size and centre-crops it. The cell size comes from
 * setItemWidth and setItemHeight, and the layout comes from the constructor's resource.
 */
package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.social.model.Post;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The profile's posts grid: a square thumbnail of each post's image.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ThumbnailHolder> {

    public interface PostClickListener {
        void onPostClick(Post post, int position);
    }

    private List<Post> posts;
    private final Context context;
    private final int itemLayout;
    private float itemWidth;
    private float itemHeight;
    private PostClickListener listener;

    public PostAdapter(List<Post> posts, Context context, int itemLayout) {
        this.posts = posts;
        this.context = context;
        this.itemLayout = itemLayout;
    }

    /**
     * The size setters only affect views created afterwards, so set both before the adapter is
     * attached; until then both sizes are 0.
     */
    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setOnPostClickListener(PostClickListener listener) {
        this.listener = listener;
    }

    /** Keeps the given list itself. */
    public void setPosts(List<Post> posts) {
        // Nothing is redrawn here, so the caller must notify the adapter after swapping the list.
        this.posts = posts;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        // The float sizes are truncated, so 120.7 becomes 120 pixels for both the cell and the
        // loaded image.
        view.getLayoutParams().width = (int) itemWidth;
        view.getLayoutParams().height = (int) itemHeight;
        return new ThumbnailHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, final int position) {
        final Post post = posts.get(position);
        // Resizing to the cell and centre-cropping fills the square without distortion. The same
        // colour stands in while the image loads and when it fails.
        Picasso.with(context).load(post.imagePath).placeholder(R.color.place_holder_even)
                .error(R.color.place_holder_even).resize((int) itemWidth, (int) itemHeight).centerCrop()
                .into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPostClick(post, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    static class ThumbnailHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ThumbnailHolder(View view) {
            super(view);
            // The item layout must contain this image view id.
            image = (ImageView) view.findViewById(R.id.imv_item_profile_social);
        }
    }
}
