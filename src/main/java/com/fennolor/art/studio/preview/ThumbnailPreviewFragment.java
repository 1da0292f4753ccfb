/*
 * Shows downloadable stickers or frames in a swipeable pager with left and right arrows, and
 * downloads or selects the tapped item. setItems must be called before the view is created;
 * newInstance stores the start page and the frame flag in the arguments. Tapping an item in state
 * 1 downloads it. For a premium item, the shared rewarded video plays first if it is loaded, and
 * the download waits until the video closes after a reward. Free downloads show an interstitial
 * when they finish. Items in any other state go to the host through ShopListener, if the host
 * implements it.
 */
package com.fennolor.art.studio.preview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.adapter.ThumbnailAdapter;
import com.fennolor.art.studio.download.FileDownloader;
import com.fennolor.art.studio.helpers.ServiceKeys;
import com.fennolor.art.studio.helpers.ads.AdDisplayHelper;
import com.fennolor.art.studio.logging.RewardedAds;
import com.fennolor.art.studio.model.ShopListener;
import com.fennolor.art.studio.model.StickerItem;
import com.fennolor.art.studio.social.analytics.AnalyticsLogger;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;

public class ThumbnailPreviewFragment extends Fragment implements RewardedVideoAdListener {
    //region [ Fields ]

    private FragmentActivity activity;
    private List<StickerItem> items;
    /**
     * Stays null when the host activity does not implement ShopListener, and every use checks for
     * that.
     */
    private ShopListener shopListener;

    private ThumbnailAdapter adapter;
    private FileDownloader downloader;
    private InterstitialAd interstitialAd;

    private ViewPager viewPager;

    private boolean isFrame;
    /**
     * Set by onRewarded and consumed by onRewardedVideoAdClosed. It is reset before each video, so
     * a reward from an earlier video cannot release a later download.
     */
    private boolean rewarded;
    /**
     * The premium item and its page waiting for the current rewarded video to close.
     */
    private StickerItem pendingItem;
    private int pendingPosition;
    /**
     * Counts failed rewarded-ad loads and is never reset. Reloads happen while it is 0 through 19,
     * so at most 20 retries are made for this fragment.
     */
    int showCount = 0;
    //endregion

    //region [ Constructors ]

    public static ThumbnailPreviewFragment newInstance(int position, boolean isFrame) {
        final Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("is_frame", isFrame);
        ThumbnailPreviewFragment fragment = new ThumbnailPreviewFragment();
        fragment.setArguments(args);

        return fragment;
    }
    //endregion

    //region [ Properties ]
    public void setItems(List<StickerItem> items) {
        this.items = items;
    }
    //endregion

    //region [ Event Handlers ]
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);
        activity = getActivity();

        int position = 0;
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments the pager starts at page 0.
            position = args.getInt("position");
        }
        downloader = new FileDownloader(getActivity());
        // The frame flag defaults to false when the key is missing.
        isFrame = getArguments().getBoolean("is_frame", false);
        // Makes this fragment the listener of the shared rewarded ad until onDestroyView clears
        // it.
        RewardedAds.getInstance(getActivity()).setListener(this);

        adapter = new ThumbnailAdapter(getActivity(), items, isFrame);
        adapter.setListener(new PreviewActionListener());

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(ServiceKeys.getApiKey(getActivity()));
        // Loaded up front so that it may be ready when a free download finishes.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        final View arrowLeft = rootView.findViewById(R.id.imv_preview_arrow_left);
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow listeners read the viewPager field, which is assigned further down but
                // before any click can arrive.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });

        final View arrowRight = rootView.findViewById(R.id.imv_preview_arrow_right);
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        // Assigned after the arrow listeners are created; they only read it on click.
        viewPager = (ViewPager) rootView.findViewById(R.id.vpg_preview_img);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // The arrows are set for the start page here because onPageSelected is not relied on to
        // fire for it.
        updateArrows(position, arrowLeft, arrowRight);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateArrows(position, arrowLeft, arrowRight);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return rootView;
    }
    //endregion

    //region [ Public Methods ]
    private void updateArrows(int position, View arrowLeft, View arrowRight) {
        // Example with 5 items: page 0 hides only the left arrow, page 4 hides only the right one,
        // and pages 1 to 3 show both. With 1 item both are hidden. With an empty adapter, count
        // minus 1 is -1, so the left arrow is hidden and the right stays visible.
        if (position == 0) {
            arrowLeft.setVisibility(View.INVISIBLE);
        } else {
            arrowLeft.setVisibility(View.VISIBLE);
        }

        if (position == adapter.getCount() - 1) {
            arrowRight.setVisibility(View.INVISIBLE);
        } else {
            arrowRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // The shared rewarded ad reports to this fragment from onCreateView until its view goes.
        RewardedAds.getInstance(activity).setListener(null);
        super.onDestroyView();
    }

    public void close() {
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
    //endregion

    //region [ Private Methods ]
    private void downloadItem(final StickerItem item, final int position, final boolean showAd) {
        FileDownloader.DownloadCallback downloadCallback = new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(List<String> items) {
                // The item moves to state 2, so a later tap selects it instead of downloading it
                // again.
                item.setState(2);

                // Only a page the pager currently holds, found by its "preview" tag, has its label
                // changed. Pages that are not held keep their old text.
                View thumbnailView = viewPager.findViewWithTag("preview" + position);
                if (thumbnailView != null) {
                    TextView downloadText = (TextView) thumbnailView.findViewById(R.id.txt_preview_download);
                    if (downloadText != null) {
                        downloadText.setText("USE");
                    }
                }
                if (shopListener != null) {
                    shopListener.onItemDownloaded(position);
                }
                // Premium downloads released by a reward pass false, so their user does not also
                // see an interstitial.
                if (showAd) {
                    AdDisplayHelper.showInterstitial(new AdDisplayHelper.AdShowListener() {
                        @Override
                        public void onComplete() {
                        }
                    }, interstitialAd, activity, "PREVIEW_THUMB");
                }
            }

            @Override
            public void onCancelled() {
                AnalyticsLogger.logScreen(activity, "Shop-DownloadCancel");
            }

            @Override
            public void onFailure() {
            }
        };

        // The two calls differ only in the last flag, which carries isFrame.
        if (isFrame) {
            downloader.download(activity, item.getUrl(), item.getFolder(), item.getName(), item.getName(), downloadCallback, true);
        } else {
            downloader.download(activity, item.getUrl(), item.getFolder(), item.getName(), item.getName(), downloadCallback, false);
        }
    }
    //endregion

    //region | Interfaces |

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a ShopListener throws here. The exception is swallowed and
            // shopListener stays null.
            shopListener = (ShopListener) context;
        } catch (ClassCastException e) {
            //do nothing
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // The rewarded ad is reloaded after every close, so the next premium tap can find it
        // loaded.
        RewardedAds.getInstance(activity).loadAd();
        //Load Video Ads
        if (rewarded) {
            rewarded = false;
            if (pendingItem != null) {
                downloadItem(pendingItem, pendingPosition, false);
            }
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Only records the reward; the download waits until onRewardedVideoAdClosed runs.
        rewarded = true;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // retry loading a limited number of times
        if (showCount < 20) {
            RewardedAds.getInstance(activity).loadAd();
        }
        showCount = showCount + 1;
    }

    class PreviewActionListener implements ThumbnailAdapter.ThumbnailAdapterListener {

        @Override
        public void onCloseClicked(View view) {
            close();
        }

        @Override
        public void onItemClick(View view, StickerItem item, int position) {
            if (item.getState() == 1) {
                // A premium item goes through the rewarded path only when the shared rewarded ad
                // object exists. Otherwise it is downloaded like a free one.
                if (item.isPremium()
                        && (RewardedAds.getInstance(activity).getRewardedVideoAd() != null)) {
                    if (RewardedAds.getInstance(activity).isLoaded()) {
                        // The item and page are saved because the download only starts later, in
                        // onRewardedVideoAdClosed.
                        pendingItem = item;
                        pendingPosition = position;
                        rewarded = false;
                        RewardedAds.getInstance(activity).showAd();
                        AnalyticsLogger.logScreen(activity, "Shop-DownloadPremium");
                    } else {
                        // When the video is not ready, a load is requested and the premium item is
                        // downloaded right away, with the interstitial, and logged as free.
                        RewardedAds.getInstance(activity).loadAd();
                        downloadItem(item, position, true);
                        AnalyticsLogger.logScreen(activity, "Shop-DownloadFree");
                    }
                } else {
                    downloadItem(item, position, true);
                    AnalyticsLogger.logScreen(activity, "Shop-DownloadFree");
                }
            } else {
                // Any state other than 1 counts as already available and is handed to the host for
                // use.
                if (shopListener != null) {
                    shopListener.onItemSelected(item, position);
                }
            }
        }
    }

    /**
     * The remaining rewarded-video callbacks are required by the interface and do nothing here.
     */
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
    //endregion
}
