// Stand-in for play-services-ads (not served here; an ad service is not rebuilt): no ad ever
// loads. A load reports failure to its listener later on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {
    /** A load's answer: no fill, later on the main looper. */
    static void reportNoFill(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
