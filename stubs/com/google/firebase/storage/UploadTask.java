// Stand-in for Firebase Storage's UploadTask (local replacement in stubs/): a play-services Task
// of the upload's TaskSnapshot.
package com.google.firebase.storage;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private final Task<TaskSnapshot> task;

    public static class TaskSnapshot {
        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        // The wrapped task is created finished by Tasks.forResult or forException in
        // StorageReference, so it is never canceled here, though Firebase upload tasks can be.
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return task.getResult(type);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }
}
