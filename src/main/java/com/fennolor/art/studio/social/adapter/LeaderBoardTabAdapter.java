/*
 * Shows leader board tabs as a strip of text labels and colours the one whose selected flag is
 * set. Tapping a label marks it selected, rebinds every label and only then tells the listener, so
 * the listener already sees the new selection.
 */
package com.fennolor.art.studio.social.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.social.model.LeaderBoardTab;

import java.util.List;

/**
 * The leader board's tab strip: one tab selected at a time.
 */
public class LeaderBoardTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface TabSelectListener {
        void onTabSelected(int position);
    }

    private final FragmentActivity activity;
    private final List<LeaderBoardTab> tabs;
    private TabSelectListener listener;

    public LeaderBoardTabAdapter(FragmentActivity activity, List<LeaderBoardTab> tabs) {
        this.activity = activity;
        this.tabs = tabs;
    }

    public void setTabSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves exactly one tab selected when the position is in range, and none when it is out of
     * range. The whole list is rebound because the label that was selected before must also change
     * colour.
     */
    public void selectTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leader_board_tab, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LeaderBoardTab tab = tabs.get(position);
        // The root of the tab layout must be a TextView for this cast to hold.
        TextView label = (TextView) holder.itemView;
        label.setText(tab.header);
        // A selected tab gets white text on red_main, and any other tab gets text_main on
        // place_holder_odd.
        label.setTextColor(ContextCompat.getColor(activity, tab.isSelectedTab() ? android.R.color.white : R.color.text_main));
        label.setBackgroundColor(ContextCompat.getColor(activity, tab.isSelectedTab() ? R.color.red_main : R.color.place_holder_odd));
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
                if (listener != null) listener.onTabSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }
}
