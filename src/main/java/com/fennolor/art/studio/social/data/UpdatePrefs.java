/*
 * Stores and reads one integer flag under the "NeedUpdate" key in the app's private shared
 * preferences file named "CreativeArtStudio".
 */
package com.fennolor.art.studio.social.data;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePrefs {

    private static int getIntPref(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(
                "CreativeArtStudio", Context.MODE_PRIVATE);
        // A key that was never written reads as 0.
        return prefs.getInt(value, 0);
    }

    private static void putIntPref(Context context, String value, int number) {
        SharedPreferences prefs = context.getSharedPreferences(
                "CreativeArtStudio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(value, number);
        // apply() makes the value visible to the next read at once and writes it to disk in the
        // background.
        editor.apply();
    }

    public static int getNeedUpdate(Context context) {
        return getIntPref(context, "NeedUpdate");
    }

    public static void setNeedUpdate(Context context, int updateNumber) {
        putIntPref(context, "NeedUpdate", updateNumber);
    }
}
