// Stand-in for Firebase Storage: a local replacement whose files live under files/storage/ in the
// app's files folder.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final FirebaseApp app;
    final File rootDir;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
        this.rootDir = new File(app.getApplicationContext().getFilesDir(), "storage");
    }

    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseStorage(app);
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
