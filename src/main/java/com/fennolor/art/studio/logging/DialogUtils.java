/*
 * Builds an AlertDialog on the given activity and shows it at once. showDialog is never cancelable
 * and uses fixed button labels. showCustomDialog takes the positive label and whether the dialog
 * can be cancelled, and leaves out an empty or null title. In both, the negative button's listener
 * is empty, so pressing it only closes the dialog.
 */
package com.fennolor.art.studio.logging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import cas.sweet.selfie.beauty.camera.R;

public class DialogUtils {
    public static void showDialog(Activity activity, String title, String msg, boolean hideNegativeBtn, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.positive_dialog_button,
                positiveListener);
        if (!hideNegativeBtn)
            builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        builder.show();
    }

    /**
     * The flag here is showNegativeBtn, the opposite sense of showDialog's hideNegativeBtn.
     */
    public static void showCustomDialog(Activity activity, String title, String msg, String positive, boolean cancelable, boolean showNegativeBtn, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(positive, positiveListener);
        if (showNegativeBtn)
            builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        builder.show();
    }
}
