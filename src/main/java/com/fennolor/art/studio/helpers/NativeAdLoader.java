/*
 * Loads one native ad and, when it arrives, inflates facebook_native_layout into an activity
 * container and fills it with the ad's title, social context, body, call-to-action, icon, media
 * and AdChoices view. load decrypts the key from KeyProvider through CipherProvider, creates the
 * NativeAd, attaches the listener and then starts loading. The listener does the view work and
 * reports through LoadCallback. Calling load again replaces the ad held in the field.
 */
package com.fennolor.art.studio.helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.security.CipherProvider;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader {
    /**
     * Looked up from the activity on each successful load and registered as the ad's interaction
     * area.
     */
    private RelativeLayout adContainer;
    private RelativeLayout nativeAdView;
    /**
     * Replaced on every call. The listener methods read this field, so a callback from an earlier
     * call is dropped and only the latest instance fills the views.
     */
    private NativeAd nativeAd;

    /**
     * Receives true after the views are filled and false on a load error. A success for a replaced
     * ad produces no call, while an error is reported whichever ad it is for.
     */
    public interface LoadCallback {
        void onResult(boolean success);
    }

    /**
     * containerId must name a RelativeLayout in the activity, and the activity must also hold a
     * LinearLayout with id ad_choices_container, or the casts and addView calls below fail.
     */
    public void load(final Activity activity, final int containerId, final LoadCallback callback) {
        String key = CipherProvider.getInstance().decrypt(activity, KeyProvider.getEncodedKey());
        nativeAd = new NativeAd(activity, key);

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (ad != nativeAd) return;
                // Drops any earlier view registration of this ad before registerViewForInteraction
                // below.
                if(nativeAd != null) {
                    nativeAd.unregisterView();
                }

                adContainer = (RelativeLayout) activity.findViewById(containerId);
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Inflated without attaching, then added explicitly; views added by earlier loads
                // are not removed here.
                nativeAdView = (RelativeLayout) inflater.inflate(R.layout.facebook_native_layout, adContainer, false);
                adContainer.addView(nativeAdView);

                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                nativeAdMedia.setNativeAd(nativeAd);

                // The AdChoices container is looked up in the whole activity, not inside the
                // inflated ad view.
                LinearLayout adChoicesContainer = (LinearLayout) activity.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Only the title and the call-to-action button react to clicks
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // Registers the whole container, not just nativeAdView, with the two views as the
                // click targets.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);

                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
        });

        // Returns at once; the outcome arrives through the listener above.
        nativeAd.loadAd();
    }
}
