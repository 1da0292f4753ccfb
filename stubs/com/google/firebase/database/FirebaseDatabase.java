// Stand-in for Firebase Realtime Database: a local, in-process replacement whose data lives in a
// JSON file in the app's files folder (see LocalStore).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference("").child(path);
    }
}
