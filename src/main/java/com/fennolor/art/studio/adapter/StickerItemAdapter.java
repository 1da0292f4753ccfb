/*
 * Binds a list of StickerItem to cells of a caller-chosen layout, plus one extra cell past the end
 * of the list when actionEnabled is set. onBindViewHolder picks the image source in a fixed order:
 * a drawable res, then a type-0 name looked up among drawables, then an absolute file path, then
 * the url. selectedPosition changes only through setSelectedPosition and is painted only when
 * highlightSelection is on. Clicks do not move it, so a listener must call setSelectedPosition
 * itself.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.model.StickerItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * A strip of packs, frames or bundled images, each shown by what it is: a bundled drawable, a
 * downloaded file, or the pack's preview url. Optionally a label, the selected cell highlighted,
 * and a last "more" cell.
 */
public class StickerItemAdapter extends RecyclerView.Adapter<StickerItemAdapter.Holder> {

    public interface OnItemSelectedListener {
        void onItemSelected(StickerItem item, int position);
    }

    public interface ItemActionListener {
        void onActionClicked(StickerItem item);
    }

    /**
     * Held by reference. Changes to the list show only after a notify call.
     */
    private final List<? extends StickerItem> items;
    private final Context context;
    /**
     * Inflated for every cell, including the more cell. Holder looks in it for imv_item_sticker
     * and txt_item_sticker.
     */
    private final int layout;
    private boolean showLabel = true;
    private boolean highlightSelection;
    private boolean actionEnabled;
    /**
     * -1 means nothing is selected, so no cell is highlighted.
     */
    private int selectedPosition = -1;
    private OnItemSelectedListener listener;
    private ItemActionListener actionListener;

    public StickerItemAdapter(List<? extends StickerItem> items, Context context, int layout) {
        this.items = items;
        this.context = context;
        this.layout = layout;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public void setHighlightSelection(boolean highlightSelection) {
        this.highlightSelection = highlightSelection;
    }

    /** Adds a last "more" cell that fires the ItemActionListener. */
    public void setActionEnabled(boolean actionEnabled) {
        this.actionEnabled = actionEnabled;
    }

    public void setOnItemActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every cell because both the old and the new highlighted cell must repaint.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Set first so a recycled cell does not keep the visibility from its last use. The more
        // cell then forces the label visible.
        holder.label.setVisibility(showLabel ? View.VISIBLE : View.GONE);
        // Reached only when actionEnabled adds the extra cell. For example, with 5 items this is
        // position 5.
        if (position == items.size()) {
            holder.image.setImageResource(R.drawable.ic_more);
            holder.label.setText(R.string.more);
            holder.label.setVisibility(View.VISIBLE);
            // The more cell is never highlighted, and this resets a recycled cell's red
            // background.
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes null because the more cell has no item.
                    if (actionListener != null) actionListener.onActionClicked(null);
                }
            });
            return;
        }
        final StickerItem item = items.get(position);
        holder.label.setText(item.getName());
        String path = item.getPath();
        // A nonzero drawable res wins even when a path or url is also set.
        if (item.getDrawableRes() != 0) {
            holder.image.setImageResource(item.getDrawableRes());
        } else if (item.getType() == 0) {
            // Resolves item.name as a drawable name in this package. An unknown name yields 0.
            holder.image.setImageResource(context.getResources().getIdentifier(item.name, "drawable", context.getPackageName()));
        } else if (path != null && path.startsWith("/")) {
            Picasso.with(context).load(new File(path)).placeholder(R.color.place_holder_even).into(holder.image);
        } else {
            Picasso.with(context).load(item.getUrl()).placeholder(R.color.place_holder_even).into(holder.image);
        }
        // Recomputed on every bind so that recycled cells lose a stale highlight.
        holder.itemView.setBackgroundColor(highlightSelection && position == selectedPosition
                ? ContextCompat.getColor(context, R.color.red_main) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemSelected(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the list size while the action cell is on.
        return items.size() + (actionEnabled ? 1 : 0);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imv_item_sticker);
            label = (TextView) view.findViewById(R.id.txt_item_sticker);
        }
    }
}
