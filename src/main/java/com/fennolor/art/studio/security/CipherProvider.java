package com.fennolor.art.studio.security;

import android.content.Context;

/**
 * Holds the app's hidden values. They stay hidden here: decrypt hands back the text it is given,
 * undecoded, and there is no key to give.
 */
public class CipherProvider {
    private static CipherProvider instance;

    public static synchronized CipherProvider getInstance() {
        if (instance == null) instance = new CipherProvider();
        return instance;
    }

    public String decrypt(Context context, String text) {
        return text;
    }

    public String getKey(Context context) {
        return null;
    }
}
