// Stand-in for Facebook Audience Network (not served here; an ad service is not rebuilt): no ad
// ever loads; loadAd reports onError later on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AdListener listener;

    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    public void unregisterView() {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
