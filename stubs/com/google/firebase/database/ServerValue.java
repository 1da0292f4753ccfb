// Stand-in for Firebase Realtime Database's ServerValue: the local replacement writes the current
// time in milliseconds wherever this placeholder stands in a written value.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
