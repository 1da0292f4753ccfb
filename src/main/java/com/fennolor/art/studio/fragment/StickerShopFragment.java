/*
 * Builds the sticker panel from two parallel lists, titles and pages, where entry i of each
 * belongs to the same tab and pager page. The bundled catalog rows come first, then each sorted
 * pack directory under the app's files "s" folder. reloadStickers rebuilds both lists, the tabs
 * and a new adapter, so it needs onCreateView's pager and tabs. Tab clicks move the pager, and
 * page changes re-highlight the tab and notify the host. The host is the listener only when the
 * attached context implements OnStickerSelectedListener.
 */
package com.fennolor.art.studio.fragment;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.adapter.StickerItemAdapter;
import com.fennolor.art.studio.databinding.StickerFrameBinding;
import com.fennolor.art.studio.model.MenuItem;
import com.fennolor.art.studio.model.StickerItem;
import com.fennolor.art.studio.sticker.OnStickerSelectedListener;
import com.fennolor.art.studio.sticker.StickerCatalog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's sticker panel: a page for each bundled sticker category and each downloaded
 * sticker pack, with a tab for each. A tapped sticker goes to the activity as
 * OnStickerSelectedListener; the shop button opens the shop through the activity's
 * myClickHandler. The launch's "selectedSticker" extra picks the first page shown.
 */
public class StickerShopFragment extends Fragment {
    /**
     * titles and pages are kept the same length, with one entry per tab.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<List<StickerItem>> pages = new ArrayList<>();
    private OnStickerSelectedListener listener;
    private ViewPager pager;
    private LinearLayout tabs;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, sticker taps and page changes are not
        // reported.
        if (context instanceof OnStickerSelectedListener) listener = (OnStickerSelectedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_shop, container, false);
        pager = (ViewPager) view.findViewById(R.id.vpg_sticker_shop);
        tabs = (LinearLayout) view.findViewById(R.id.ll_sticker_shop_tabs);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
                if (listener != null) listener.onPageChanged(position);
            }
        });
        reloadStickers();
        String selected = getArguments() == null ? null : getArguments().getString("selectedSticker");
        // A name that matches no title leaves the first page shown.
        if (selected != null) selectPack(selected);
        return view;
    }

    /** Rebuilds the pages, the downloaded packs included. */
    public void reloadStickers() {
        titles.clear();
        pages.clear();
        int[][] ids = StickerCatalog.getStickerIds();
        MenuItem[] categories = StickerCatalog.getNavigationItems(getActivity());
        // Each catalog row takes its label from the navigation item at the same index, so that
        // array needs at least as many entries as ids has rows.
        for (int row = 0; row < ids.length; row++) {
            List<StickerItem> stickers = new ArrayList<>();
            for (int id : ids[row]) {
                stickers.add(new StickerItem(getResources().getResourceEntryName(id), null, null, false, 0));
            }
            titles.add(categories[row].getLabel());
            pages.add(stickers);
        }
        // listFiles returns null when the folder does not exist, and then no packs are added.
        File[] packs = new File(getActivity().getFilesDir(), "s").listFiles();
        if (packs != null) {
            // Sorting by path gives packs, and the stickers inside them, a stable order.
            Arrays.sort(packs);
            for (File pack : packs) {
                File[] files = pack.listFiles();
                // Non-directories and unreadable folders are skipped.
                if (!pack.isDirectory() || files == null) continue;
                Arrays.sort(files);
                List<StickerItem> stickers = new ArrayList<>();
                for (File file : files) {
                    // Only .bin files become stickers. A pack with none still gets a tab and an
                    // empty page.
                    if (!file.getName().endsWith(".bin")) continue;
                    StickerItem sticker = new StickerItem(file.getName(), null, null, false, 2);
                    sticker.filePath = file.getAbsolutePath();
                    stickers.add(sticker);
                }
                titles.add(pack.getName());
                pages.add(stickers);
            }
        }
        buildTabs();
        pager.setAdapter(new StickerPagerAdapter());
    }

    private void buildTabs() {
        tabs.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_leader_board_tab, tabs, false);
            tab.setText(titles.get(i));
            final int page = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            tabs.addView(tab);
        }
        // The first tab is highlighted after a rebuild.
        markTab(0);
    }

    private void markTab(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setBackgroundResource(i == position ? R.color.red_main : R.color.place_holder_odd);
        }
    }

    /** Shows the page of the category or pack with that name. */
    public void selectPack(String name) {
        for (int i = 0; i < titles.size(); i++) {
            // The match ignores case and the first one wins, so a pack named like a bundled
            // category cannot be reached by name.
            if (titles.get(i).equalsIgnoreCase(name)) {
                pager.setCurrentItem(i);
                // The tab is also marked here because no page-change callback comes when the page
                // is already current.
                markTab(i);
                return;
            }
        }
    }

    class StickerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            StickerFrameBinding binding = DataBindingUtil.inflate(LayoutInflater.from(container.getContext()),
                    R.layout.fragment_sticker_frame, container, false);
            List<StickerItem> stickers = pages.get(position);
            // An empty page shows the no-data view.
            binding.rltStickerNoData.setVisibility(stickers.isEmpty() ? View.VISIBLE : View.GONE);
            StickerItemAdapter adapter = new StickerItemAdapter(stickers, getActivity(), R.layout.item_overlay_pattern);
            adapter.setShowLabel(false);
            adapter.setOnItemSelectedListener(new StickerItemAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(StickerItem item, int index) {
                    // The index is the sticker's position within its own page.
                    if (listener != null) listener.onStickerSelected(item, index);
                }
            });
            // Stickers are laid out in a grid of five columns.
            binding.rcvStickerFramePager.setLayoutManager(new GridLayoutManager(getActivity(), 5));
            binding.rcvStickerFramePager.setAdapter(adapter);
            container.addView(binding.getRoot());
            return binding.getRoot();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
