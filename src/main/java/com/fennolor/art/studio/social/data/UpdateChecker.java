/*
 * Decides whether the app must be updated by comparing the running version code with values in the
 * remote config. The config is loaded once through ConfigRepository and cached in
 * SocialState.config, and later checks reuse it. handleVersionCheck then shows an optional or a
 * forced update dialog and reports whether one appeared. With no network or a failed config read,
 * a connection error toast appears and onUpdateRequired is called.
 */
package com.fennolor.art.studio.social.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.logging.CommonUtils;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.session.SocialState;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class UpdateChecker {

    public interface UpdateCallback {
        void onUpToDate();
        void onUpdateRequired();
    }

    /**
     * isSuppress skips the optional update prompt but not the forced one.
     */
    public static void check(final Activity activity, final int currentVersionCode, final boolean isSuppress,
                                      final UpdateCallback callback) {
        if (CommonUtils.isNetworkAvailable(activity)) {
            if (SocialState.config == null) {
                ConfigRepository.loadConfig(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot result) {
                        // A missing snapshot or an empty config ends in onUpToDate.
                        if (result != null) {
                            SocialState.config = result.getValue(Config.class);
                            if (SocialState.config != null) {
                                boolean shouldUpdate = handleVersionCheck(activity, SocialState.config, currentVersionCode, isSuppress);
                                if (shouldUpdate) {
                                    if (callback != null) {
                                        callback.onUpdateRequired();
                                    }
                                    return;
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onUpToDate();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        // The toast and onUpdateRequired happen only when a callback was given.
                        if (callback != null) {
                            Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                            callback.onUpdateRequired();
                        }
                    }
                });
            } else {
                boolean shouldUpdate = handleVersionCheck(activity, SocialState.config, currentVersionCode, isSuppress);
                if (shouldUpdate) {
                    if (callback != null) {
                        callback.onUpdateRequired();
                    }
                } else {
                    if (callback != null) {
                        callback.onUpToDate();
                    }
                }
            }
        } else {
            if (callback != null) {
                Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                callback.onUpdateRequired();
            }
        }
    }

    /**
     * Returns true only when a dialog was shown. Status 1 is an optional update shown once per
     * version: with forceUpdateVersionCode 12, running version 10 and a stored value of 11, it
     * stores 12, shows the dismissible dialog and returns true, and the next check finds 12 stored
     * and returns false. Status 2 shows the non-dismissible dialog on every check.
     */
    private static boolean handleVersionCheck(Activity activity, Config config, int currentVersionCode, boolean isSuppress) {
        if (config.forceUpdateVersionCode > currentVersionCode) {
            if (config.forceUpdateStatus == 1) {
                if (isSuppress) {
                    return false;
                } else {
                    if (UpdatePrefs.getNeedUpdate(activity) < config.forceUpdateVersionCode) {
                        UpdatePrefs.setNeedUpdate(activity, config.forceUpdateVersionCode);
                        showUpdateDialog(false, activity);
                        return true;
                    }
                }
            } else if (config.forceUpdateStatus == 2) {
                showUpdateDialog(true, activity);
                return true;
            }
        }

        return false;
    }

    /**
     * The dialog cannot be cancelled by tapping outside it. In force mode it has only the update
     * button, which finishes the activity after opening the store.
     */
    private static void showUpdateDialog(final boolean isForceMode, final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(activity.getString(R.string.update_app_title));
        alert.setMessage(activity.getString(R.string.update_app_message));
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openStore(activity);
                dialog.cancel();
                if (isForceMode) {
                    activity.finish();
                }
            }
        });
        if (!isForceMode) {
            alert.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }
        alert.show();
    }

    /**
     * Tries the store app's market URI first and, if no activity handles it, the web page for the
     * same package id; if that also fails, a short toast is shown.
     */
    private static void openStore(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            } catch (Exception e) {
                Toast.makeText(activity, "Can't open browser to go to store", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
