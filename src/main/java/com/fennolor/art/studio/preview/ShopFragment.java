/*
 * Shows the sticker or frame packs from Settings.catalog, chosen by a fragment argument, as rows
 * with a name, an action label and a Picasso preview. Row taps go to the host's ShopListener, and
 * the host may call downloadItem. A premium pack waits for the rewarded video: the position is
 * stored, onRewarded sets a flag, and the close callback downloads only if the flag is set. A
 * finished download sets the pack's state to 2 and reports its position to the host.
 */
package com.fennolor.art.studio.preview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.download.FileDownloader;
import com.fennolor.art.studio.helpers.ServiceKeys;
import com.fennolor.art.studio.helpers.ads.AdDisplayHelper;
import com.fennolor.art.studio.logging.RewardedAds;
import com.fennolor.art.studio.logging.Settings;
import com.fennolor.art.studio.model.ShopListener;
import com.fennolor.art.studio.model.StickerItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The pack shop: the sticker or frame packs of the catalog. A tap goes to the host as the
 * ShopListener item callback; downloads follow ThumbnailPreviewFragment's rules (a premium pack
 * through a rewarded video when one is loaded, an interstitial after a free download).
 */
public class ShopFragment extends Fragment implements RewardedVideoAdListener {

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Holds the catalog's own list rather than a copy, so setState on a download changes the
     * shared catalog item.
     */
    private List<StickerItem> items = new ArrayList<>();
    private boolean isFrameShop;
    private ShopListener shopListener;
    private OnCloseListener closeListener;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private InterstitialAd interstitialAd;
    /**
     * Set by onRewarded while a video plays; read and reset when the video closes.
     */
    private boolean rewarded;
    /**
     * The position waiting for a reward, or -1 when none is.
     */
    private int pendingPosition = -1;

    public static ShopFragment newInstance(boolean isFrameShop) {
        Bundle args = new Bundle();
        // Passed as an argument so the shop kind survives the fragment being recreated.
        args.putBoolean("is_frame_shop", isFrameShop);
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements ShopListener gets row taps and download reports.
        if (context instanceof ShopListener) shopListener = (ShopListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        isFrameShop = getArguments() != null && getArguments().getBoolean("is_frame_shop");
        if (Settings.catalog != null) {
            List<StickerItem> packs = isFrameShop ? Settings.catalog.getFrames() : Settings.catalog.getStickers();
            // A missing catalog or list leaves the shop empty.
            if (packs != null) items = packs;
        }
        ((TextView) view.findViewById(R.id.txt_shop_title)).setText(isFrameShop ? R.string.frame_pack : R.string.sticker_pack);
        view.findViewById(R.id.imb_shop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) closeListener.onClose();
            }
        });
        // This fragment becomes the rewarded video's listener, so the reward and close callbacks
        // below reach it.
        RewardedAds.getInstance(getActivity()).setListener(this);
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(ServiceKeys.getApiKey(getActivity()));
        // Loaded ahead of time so it may be ready after a free download; showInterstitial skips it
        // if it isn't loaded.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                final StickerItem item = items.get(position);
                View row = holder.itemView;
                ((TextView) row.findViewById(R.id.txt_item_shop_name)).setText(item.getName());
                ((TextView) row.findViewById(R.id.txt_item_shop_action)).setText(item.getState() == 1
                        ? (item.isPremium() ? R.string.shop_free_with_video : R.string.shop_download) : R.string.shop_use);
                Picasso.with(getActivity()).load(item.getUrl()).placeholder(R.color.place_holder_even)
                        .into((ImageView) row.findViewById(R.id.imv_item_shop_preview));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shopListener != null) shopListener.onItemSelected(item, position);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rcv_shop);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        return view;
    }

    /** Nothing inside the shop takes the back press. */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * A premium pack waits for a reward from the rewarded video when one is loaded; otherwise, and
     * for a free pack, it downloads at once with an interstitial after.
     */
    public void downloadItem(int position) {
        StickerItem item = items.get(position);
        RewardedAds rewardedAds = RewardedAds.getInstance(getActivity());
        // Only a premium pack with a loaded video takes the reward path.
        if (item.isPremium() && rewardedAds.getRewardedVideoAd() != null && rewardedAds.isLoaded()) {
            pendingPosition = position;
            rewarded = false;
            rewardedAds.showAd();
        } else {
            // A premium pack with no video ready downloads anyway, and a video is requested for
            // the next time.
            if (item.isPremium()) rewardedAds.loadAd();
            download(position, true);
        }
    }

    private void download(final int position, final boolean showAd) {
        final StickerItem item = items.get(position);
        // Failure and cancel do nothing, so the pack stays in state 1 and its row keeps its
        // download label.
        new FileDownloader(getActivity()).download(getActivity(), item.getUrl(), item.getFolder(), item.getName(),
                item.getName(), new FileDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess(List<String> outputFiles) {
                        // State 2 makes the row show use the next time it is bound.
                        item.setState(2);
                        if (shopListener != null) shopListener.onItemDownloaded(position);
                        // The interstitial follows only downloads not paid for with a video; it
                        // has no listener because nothing runs after it.
                        if (showAd) AdDisplayHelper.showInterstitial(null, interstitialAd, getActivity(), "SHOP");
                    }

                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onCancelled() {
                    }
                }, isFrameShop);
    }

    public void onItemDownloaded(int position) {
        // Rebinds the row so its label reflects the new state.
        adapter.notifyItemChanged(position);
    }

    public void onStickerDownloaded(String name) {
        for (int i = 0; i < items.size(); i++) {
            // Refreshes every row with that name.
            if (items.get(i).getName().equals(name)) adapter.notifyItemChanged(i);
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The reward can arrive before the video closes, so the download waits for the close.
        rewarded = true;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Loads the next video for the next premium pack.
        RewardedAds.getInstance(getActivity()).loadAd();
        // A video closed without a reward downloads nothing. Both values are reset so a later
        // close doesn't repeat the download.
        if (rewarded && pendingPosition >= 0) download(pendingPosition, false);
        rewarded = false;
        pendingPosition = -1;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }
}
