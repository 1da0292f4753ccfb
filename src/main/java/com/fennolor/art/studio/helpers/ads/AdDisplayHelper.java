package com.fennolor.art.studio.helpers.ads;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.logging.AdsUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * Shows an interstitial between a user's action and its result, and the Twitter share.
 */
public class AdDisplayHelper {

    public interface AdShowListener {
        void onComplete();
    }

    /**
     * Always ends in the listener's one callback: at once when ads are removed or the ad is null or
     * not loaded, else after the ad closes.
     */
    public static void showInterstitial(final AdShowListener listener, InterstitialAd interstitialAd,
                                        Activity activity, String tag) {
        if (AdsUtil.isAdFree(activity) || interstitialAd == null || !interstitialAd.isLoaded()) {
            if (listener != null) listener.onComplete();
            return;
        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (listener != null) listener.onComplete();
            }
        });
        interstitialAd.show();
    }

    public static void shareToTwitter(Activity activity, String text, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".provider", new File(imagePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(activity.getString(R.string.twitter_package));
        activity.startActivity(intent);
    }
}
