/*
 * Builds one page per StickerItem. Each page shows the item's name, an image loaded from its url
 * by Picasso, an action label chosen from its state, and a close button. Both buttons report to
 * the single listener.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.model.StickerItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages of pack previews (sticker or frame packs alike). Each page's root is tagged "preview" + position and holds the download
 * or use label.
 */
public class ThumbnailAdapter extends PagerAdapter {

    public interface ThumbnailAdapterListener {
        void onCloseClicked(View view);

        void onItemClick(View view, StickerItem item, int position);
    }

    private final Context context;
    private final List<StickerItem> items;
    private ThumbnailAdapterListener listener;

    public ThumbnailAdapter(Context context, List<StickerItem> items, boolean isFrame) {
        this.context = context;
        this.items = items;
    }

    public void setListener(ThumbnailAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final StickerItem item = items.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_preview_thumbnail, container, false);
        // For example, position 3 is tagged "preview3", so a caller can locate that page with
        // findViewWithTag.
        page.setTag("preview" + position);
        ((TextView) page.findViewById(R.id.txt_preview_name)).setText(item.getName());
        Picasso.with(context).load(item.getUrl()).placeholder(R.color.place_holder_even)
                .into((ImageView) page.findViewById(R.id.imv_preview_thumbnail));
        TextView action = (TextView) page.findViewById(R.id.txt_preview_download);
        // State 1 gets a download label, or the video label for premium items. Every other state,
        // such as 0 or 2, shows USE.
        action.setText(item.getState() == 1 ? (item.isPremium() ? "FREE WITH VIDEO" : "DOWNLOAD") : "USE");
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item along with its position, so the listener need not read the list.
                if (listener != null) listener.onItemClick(v, item, position);
            }
        });
        page.findViewById(R.id.imb_preview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCloseClicked(v);
            }
        });
        // The pager expects the page to be added here and removed in destroyItem.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
