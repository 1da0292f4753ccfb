/*
 * Runs archive extraction on a background thread and delivers the resulting file list to an
 * UnzipCallback on the main thread. The callback and the shared cancellation flag are read only
 * after execute, so both setters belong before it. The flag is handed to the extraction, which can
 * stop early when it is set.
 */
package com.fennolor.art.studio.download;

import android.os.AsyncTask;

import com.fennolor.art.studio.logging.CommonUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.exception.ZipException;

public class UnzipTask extends AsyncTask {

    private UnzipCallback callback;
    private AtomicBoolean cancelled;

    @Override
    protected Object doInBackground(Object[] params) {

        // The caller must pass a String[] as the sole argument; separate strings would arrive as
        // an Object[] and this cast would throw.
        return unzip((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is null when a ZipException occurred, and that null is passed on as a
        // failure.
        deliverResult((List) result);
    }

    public void setCallback(UnzipCallback callback) {
        this.callback = callback;
    }

    public void setCancelled(AtomicBoolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Expects exactly three entries, in the order password, destination directory, archive name.
     * A ZipException becomes null.
     */
    protected List<String> unzip(String... params) {
        String password = params[0];
        String destDir = params[1];
        String archiveName = params[2];
        try {
            return CommonUtils.extractArchive(password, destDir, archiveName, cancelled);
        } catch (ZipException e) {
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void deliverResult(List<String> files) {
        super.onPostExecute(files);
        if (callback != null) {
            // Only a null result counts as failure; an empty list is still delivered to onSuccess.
            if (files == null) {
                callback.onFailure();
            } else {
                callback.onSuccess(files);
            }
        }
    }

    public interface UnzipCallback {
        void onSuccess(List<String> files);

        void onFailure();
    }
}
