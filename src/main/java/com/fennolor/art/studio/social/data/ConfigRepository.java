package com.fennolor.art.studio.social.data;

import com.google.firebase.database.m;

public class ConfigRepository {

    private static com.google.firebase.database.c configReference() {
        return com.google.firebase.database.e.a().a("Config");
    }

    /**
     * A null listener is ignored; otherwise it receives the "Config" node.
     */
    public static void loadConfig(m valueListener) {
        if (valueListener != null) {
            configReference().b(valueListener);
        }
    }
}
