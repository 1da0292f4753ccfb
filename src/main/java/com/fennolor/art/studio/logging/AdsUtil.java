package com.fennolor.art.studio.logging;

import android.content.Context;

/**
 * Whether ads are removed for this install: a stored flag that nothing in the app sets, so ads
 * stay on.
 */
public class AdsUtil {
    static final String PREFS = "ads";
    static final String KEY_AD_FREE = "ad_free";

    public static boolean isAdFree(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AD_FREE, false);
    }
}
