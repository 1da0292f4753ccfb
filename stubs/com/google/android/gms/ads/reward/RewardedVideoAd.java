// Stand-in for play-services-ads (not served here; an ad service is not rebuilt): no ad ever
// loads. A load reports failure to its listener later on the main looper.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();
}
