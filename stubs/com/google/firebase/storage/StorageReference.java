// Stand-in for Firebase Storage's StorageReference (local replacement in stubs/): putFile copies
// the file into the storage folder, and the download url is that file's file:// Uri.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        StringBuilder out = new StringBuilder(path);
        for (String part : childPath.split("/")) {
            if (part.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(part);
        }
        return new StorageReference(storage, out.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private File file() {
        return new File(storage.rootDir, path);
    }

    public UploadTask putFile(Uri uri) {
        File target = file();
        target.getParentFile().mkdirs();
        try (InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // Copies synchronously on the calling thread and returns an already finished task;
            // Firebase uploads in the background.
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(Uri.fromFile(target))));
        } catch (IOException | RuntimeException e) {
            target.delete();
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public Task<Void> delete() {
        File target = file();
        if (target.isFile() && target.delete()) return Tasks.forResult(null);
        // Fails with a FileNotFoundException, where Firebase fails the task with a
        // StorageException.
        return Tasks.forException(new FileNotFoundException("Object does not exist at location " + getPath()));
    }
}
