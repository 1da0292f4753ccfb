// Stand-in for Crashlytics: messages and the user id go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user " + identifier);
    }
}
