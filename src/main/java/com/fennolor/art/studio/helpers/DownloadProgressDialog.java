/*
 * Builds a progress dialog from an inflated layout. The title and the cancel button go to the
 * builder, so they must be set before show. The bar and text are set on the views directly, so
 * they work before and after show.
 */
package com.fennolor.art.studio.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

/**
 * A download's progress: a title, a bar in percent, a size text and a cancel button.
 */
public class DownloadProgressDialog {
    private final AlertDialog.Builder builder;
    private final ProgressBar progressBar;
    private final TextView progressText;
    private AlertDialog dialog;

    public DownloadProgressDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pgb_download_progress);
        progressText = (TextView) view.findViewById(R.id.txt_download_progress);
        // Not cancelable, so back or an outside tap leaves it open; it closes through the cancel
        // button or dismiss.
        builder = new AlertDialog.Builder(context).setView(view).setCancelable(false);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setProgress(int percent) {
        progressBar.setProgress(percent);
    }

    public void setProgressText(String text) {
        progressText.setText(text);
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(android.R.string.cancel, listener);
    }

    public void show() {
        // Keeps the shown dialog so dismiss can close it.
        dialog = builder.show();
    }

    public void dismiss() {
        // Before show there is no dialog, and this does nothing.
        if (dialog != null) dialog.dismiss();
    }
}
