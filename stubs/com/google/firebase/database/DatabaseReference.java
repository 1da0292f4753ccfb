// Stand-in for Firebase Realtime Database's DatabaseReference (local replacement in stubs/).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, 0);
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(LocalStore.join(path, childPath));
    }

    /** A child with a new 20-character key; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(LocalStore.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        LocalStore.get().write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
