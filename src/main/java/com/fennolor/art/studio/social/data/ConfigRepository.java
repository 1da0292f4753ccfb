/*
 * Reads the "Config" node of the realtime database once and passes the snapshot to the given
 * listener; a null listener skips the read entirely.
 */
package com.fennolor.art.studio.social.data;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ConfigRepository {

    private static DatabaseReference configReference() {
        return FirebaseDatabase.getInstance().getReference("Config");
    }

    public static void loadConfig(ValueEventListener valueListener) {
        if (valueListener != null) {
            configReference().addListenerForSingleValueEvent(valueListener);
        }
    }
}
