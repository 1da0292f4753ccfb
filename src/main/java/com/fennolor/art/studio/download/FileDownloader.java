/*
 * Downloads an item's preview file and archive, shows a progress dialog for the archive, then
 * unpacks the archive with UnzipTask and reports the outcome to a DownloadCallback. Both requests
 * go through HttpHelper and run side by side; only the archive request updates the dialog and
 * triggers callbacks. One AtomicBoolean is shared by the dialog's cancel button and the unzip
 * task, so a cancel stops the HTTP requests for that context and is seen by the extraction. Each
 * archive or extraction success and failure path dismisses the dialog, and every callback call is
 * skipped when the callback is null.
 */
package com.fennolor.art.studio.download;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.keys.FileKeys;
import com.fennolor.art.studio.helpers.DownloadProgressDialog;
import com.fennolor.art.studio.logging.CommonUtils;
import com.fennolor.art.studio.security.CipherProvider;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileDownloader {

    /**
     * The archive path lookup and the completion toast use this field; the rest of download uses
     * its own context parameter.
     */
    private Context context;

    public FileDownloader(Context context) {
        this.context = context;
    }


    public void download(final Context context
            , final String previewUrl, final String zipUrl
            , String name, final String outputFile
            , final DownloadCallback callback, boolean isFrame) {
        // isFrame picks the subpath. It is joined with outputFile for the archive and passed on
        // its own for the preview.
        String outputPath;
        if (isFrame) {
            outputPath = "/f/";
        } else {
            outputPath = "/s/";
        }
        final File file = CommonUtils.getFile(outputFile + ".io", this.context, outputPath + outputFile, "");
        final AtomicBoolean cancelled = new AtomicBoolean(false);

        // If the archive file cannot be resolved, nothing else runs: no dialog, no request and no
        // callback.
        if (file != null && file.getParentFile().isDirectory()) {
            final File previewFile = CommonUtils.getFile(FileKeys.previewFileName(outputFile), context, outputPath, "");
            final DownloadProgressDialog dialog = new DownloadProgressDialog(context);
            dialog.setTitle(name);
            dialog.setProgress(0);
            dialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the first click cancels the requests. The flag is set afterwards so
                    // that UnzipTask sees it, while onCancelled fires on every click.
                    if (!cancelled.get()) {
                        HttpHelper.cancel(context);
                    }
                    cancelled.set(true);
                    if (callback != null) {
                        callback.onCancelled();
                    }
                }
            });
            dialog.show();
            // The preview is saved to previewFile; its result reaches neither the dialog nor the
            // callback.
            HttpHelper.get(context, previewUrl, null, new FileAsyncHttpResponseHandler(previewFile) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File response) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, File errorResponse) {
                }
            });

            HttpHelper.get(context, zipUrl, null, new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    float written = bytesWritten;
                    float total = totalSize;
                    // A percentage is set only when the total size is known; 512 of 2048 bytes
                    // gives 25. Float math avoids integer division.
                    if (totalSize > 0) {
                        dialog.setProgress((int) (100.0F * written / total));
                    }
                    String progressText = CommonUtils.formatSizes(written, total);
                    dialog.setProgressText(progressText);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, final File response) {
                    final String downloadPath = response.getAbsolutePath();
                    // Keeps the directory including its trailing separator, so /a/b/x.io gives
                    // /a/b/. The archive is unpacked there.
                    final String path = downloadPath.substring(0, downloadPath.lastIndexOf(File.separator) + 1);
                    UnzipTask task = new UnzipTask();
                    task.setCancelled(cancelled);
                    task.setCallback(new UnzipTask.UnzipCallback() {

                        @Override
                        public void onSuccess(List<String> files) {
                            if (callback != null) {
                                // A null list means extraction failed, so it is reported as a
                                // failure, and the completion toast appears only for a real list.
                                if (files == null) {
                                    callback.onFailure();
                                } else {
                                    if (FileDownloader.this.context != null) {
                                        Toast.makeText(FileDownloader.this.context
                                                , FileDownloader.this.context.getString(R.string.download_completed), Toast.LENGTH_SHORT).show();
                                    }
                                    callback.onSuccess(files);
                                }
                            }
                            // Any IllegalArgumentException from dismiss is ignored, so the
                            // callback result already delivered still stands.
                            try {
                                dialog.dismiss();
                            } catch (IllegalArgumentException ignored) {

                            }
                        }

                        @Override
                        public void onFailure() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            // After a cancel, the preview file and the extraction path are handed
                            // to deleteFileAndDirectory; otherwise a failure toast is shown.
                            if (cancelled.get()) {
                                CommonUtils.deleteFileAndDirectory(previewFile, path);
                            } else {
                                if (context != null) {
                                    Toast.makeText(context, R.string.download_failure, Toast.LENGTH_SHORT).show();
                                }
                            }
                            try {
                                dialog.dismiss();
                            } catch (IllegalArgumentException ignored) {

                            }
                        }
                    });
                    // Passed as a String[] so doInBackground receives the array unchanged.
                    task.execute(new String[]{CipherProvider.getInstance().getKey(context), path, outputFile + ".io"});
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, File
                        errorResponse) {
                    // This path covers an HTTP failure of the archive request; unzipping is never
                    // started.
                    if (callback != null) {
                        callback.onFailure();
                    }
                    if (context != null) {
                        Toast.makeText(context, R.string.download_failure, Toast.LENGTH_SHORT).show();
                    }
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            });
        }
    }


    /**
     * onSuccess receives the extracted file list. onFailure follows an archive HTTP failure or an
     * extraction that returned null. onCancelled comes only from the dialog's cancel button.
     */
    public interface DownloadCallback {
        void onSuccess(List<String> outputFiles);

        void onFailure();

        void onCancelled();
    }

}
