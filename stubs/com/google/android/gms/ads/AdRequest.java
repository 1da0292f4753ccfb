// Stand-in for play-services-ads (not served here; an ad service is not rebuilt): no ad ever
// loads. A load reports failure to its listener later on the main looper.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
