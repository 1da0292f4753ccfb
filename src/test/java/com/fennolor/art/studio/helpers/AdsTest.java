/*
 * Checks AdDisplayHelper.showInterstitial and NativeAdLoader on a bare Robolectric Activity,
 * recording callbacks into one shared list so their order can be asserted. The interstitial tests
 * cover the three routes to onComplete: at once for a null or unloaded ad, after onAdClosed for a
 * loaded ad, and at once without showing when the "ad_free" preference is set. The native test
 * checks that its result arrives only once the main looper runs, and that a failed load adds no
 * view to the container.
 */
package com.fennolor.art.studio.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.fennolor.art.studio.helpers.ads.AdDisplayHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    /** An interstitial that has loaded, which the ads stand-in never gives. */
    private class LoadedAd extends InterstitialAd {
        AdListener listener;

        LoadedAd(Context context) {
            super(context);
        }

        @Override
        public boolean isLoaded() {
            return true;
        }

        @Override
        public void setAdListener(AdListener listener) {
            this.listener = listener;
        }

        @Override
        public void show() {
            events.add("shown");
        }
    }

    /**
     * Writes into the same events list as LoadedAd, so the assertions see how "shown" and
     * "complete" interleave.
     */
    private final AdDisplayHelper.AdShowListener listener = new AdDisplayHelper.AdShowListener() {
        @Override
        public void onComplete() {
            events.add("complete");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void interstitialCallsBackAtOnceWhenNotLoadedOrNull() {
        InterstitialAd ad = new InterstitialAd(activity);
        AdDisplayHelper.showInterstitial(listener, ad, activity, "tag");
        AdDisplayHelper.showInterstitial(listener, null, activity, "tag");
        // Null and unloaded ads each complete synchronously, one "complete" apiece, and nothing is
        // shown.
        assertEquals(List.of("complete", "complete"), events);
    }

    @Test
    public void loadedInterstitialCallsBackAfterItClosesUnlessAdsAreRemoved() {
        LoadedAd ad = new LoadedAd(activity);
        AdDisplayHelper.showInterstitial(listener, ad, activity, "tag");
        assertEquals(List.of("shown"), events);
        // Closing the ad completes the sequence; until then only "shown" is recorded.
        ad.listener.onAdClosed();
        assertEquals(List.of("shown", "complete"), events);

        events.clear();
        // commit writes synchronously, so the next call already sees the flag; the test expects
        // the helper to read the "ads" file and the "ad_free" key, completing without showing even
        // a loaded ad.
        activity.getSharedPreferences("ads", Context.MODE_PRIVATE).edit().putBoolean("ad_free", true).commit();
        AdDisplayHelper.showInterstitial(listener, new LoadedAd(activity), activity, "tag");
        assertEquals(List.of("complete"), events);
    }

    @Test
    public void nativeAdFailureReportsFalseAndAddsNothing() {
        RelativeLayout container = new RelativeLayout(activity);
        // The loader receives only an id, so the container needs one of its own; content + 1 keeps
        // it apart from the window's content frame id.
        container.setId(android.R.id.content + 1);
        activity.setContentView(container);
        final List<Boolean> results = new ArrayList<>();
        new NativeAdLoader().load(activity, container.getId(), new NativeAdLoader.LoadCallback() {
            @Override
            public void onResult(boolean success) {
                results.add(success);
            }
        });
        // No result yet: the loader answers only after work posted to the main looper runs.
        assertEquals(0, results.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), results);
        assertEquals(0, container.getChildCount());
    }
}
