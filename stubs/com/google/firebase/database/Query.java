// Stand-in for Firebase Realtime Database's Query (local replacement in stubs/). Children are
// always kept in Firebase key order, so orderByKey changes nothing.
package com.google.firebase.database;

public class Query {
    final String path;
    final String endAt;
    final int limitToLast;

    Query(String path, String endAt, int limitToLast) {
        this.path = path;
        this.endAt = endAt;
        this.limitToLast = limitToLast;
    }

    public Query orderByKey() {
        return new Query(path, endAt, limitToLast);
    }

    public Query endAt(String key) {
        return new Query(path, key, limitToLast);
    }

    public Query limitToLast(int limit) {
        return new Query(path, endAt, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        LocalStore.get().listen(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalStore.get().listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LocalStore.get().unlisten(path, listener);
    }
}
