// Stand-in for play-services-ads (not served here; an ad service is not rebuilt): no ad ever
// loads. A load reports failure to its listener later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.reportNoFill(listener);
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing: an ad that never loaded is not shown. */
    public void show() {
    }
}
