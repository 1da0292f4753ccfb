// Stand-in for play-services-ads (not served here; an ad service is not rebuilt): no ad ever
// loads. A load reports failure to its listener later on the main looper.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
