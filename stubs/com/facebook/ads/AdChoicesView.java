// Stand-in for Facebook Audience Network (not served here; an ad service is not rebuilt): no ad
// ever loads; loadAd reports onError later on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
