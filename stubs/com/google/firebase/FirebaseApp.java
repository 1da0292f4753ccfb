// Stand-in for Firebase's FirebaseApp: holds the application context that the local Realtime
// Database, Storage and Auth replacements in stubs/ keep their files in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A new application (a new process, or a new Robolectric test) gets a new FirebaseApp. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new FirebaseApp(context);
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) throw new IllegalStateException("FirebaseApp is not initialized");
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
