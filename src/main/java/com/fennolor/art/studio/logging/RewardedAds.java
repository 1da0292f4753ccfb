/*
 * Wraps one rewarded video ad from the Mobile Ads SDK and starts a load as soon as it is built.
 * getInstance creates a shared instance the first time and keeps the Context from that first call;
 * later contexts are ignored. Callers set a listener, check isLoaded, call showAd, and call loadAd
 * again to fetch the next ad.
 */
package com.fennolor.art.studio.logging;

import android.content.Context;

import com.fennolor.art.studio.helpers.ServiceKeys;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAds {
    private Context context;
    private static RewardedAds instance;
    private RewardedVideoAd rewardedAd;

    public RewardedAds(Context context) {
        this.context = context;
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        loadAd();
    }

    public void setListener(RewardedVideoAdListener listener) {
        rewardedAd.setRewardedVideoAdListener(listener);
    }

    public static RewardedAds getInstance(Context context) {
        if (instance == null)
            instance = new RewardedAds(context);
        return instance;
    }

    public void loadAd() {
        // No new request is sent while an ad is loaded, the same check isLoaded reports.
        if (!rewardedAd.isLoaded())
            rewardedAd.loadAd(ServiceKeys.getSignKey(context),
                    new AdRequest.Builder().build());
    }

    public boolean isLoaded() {
       return rewardedAd.isLoaded();
    }

    public void showAd() {
        rewardedAd.show();
    }

    public RewardedVideoAd getRewardedVideoAd() {
        return rewardedAd;
    }
}
