/*
 * Gates image saving in FrameEditorActivity behind the write-external-storage permission,
 * following the PermissionsDispatcher call pattern. saveImageWithPermissionCheck saves at once
 * when the permission is held. Otherwise it stores a StoragePermissionCallback in the static
 * pendingCallback and either shows the activity's rationale dialog or requests the permission with
 * request code 0. The activity must pass its permission result to onRequestPermissionsResult,
 * which runs the stored callback's grant only when every result was granted. Only one request can
 * be pending, because a new call replaces the stored callback.
 */
package com.fennolor.art.studio.activity;

import android.Manifest;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class FrameEditorPermissionHelper {
    private static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Shared across calls; it holds the request that is waiting for a result and is cleared after
     * every result with code 0, granted or not.
     */
    private static GrantableRequest pendingCallback;

    static void saveImageWithPermissionCheck(FrameEditorActivity activity, final int shareId) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.saveImage(shareId);
        } else {
            // Stored before asking, so the rationale dialog and the later result both reach the
            // same shareId.
            pendingCallback = new StoragePermissionCallback(activity, shareId);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                activity.showPermissionDialog(pendingCallback);
            } else {
                ActivityCompat.requestPermissions(activity, storagePermissions, 0);
            }
        }
    }

    static void onRequestPermissionsResult(FrameEditorActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == 0) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (pendingCallback != null)
                    pendingCallback.grant();
            }
            // Cleared on denial as well, so a refused request leaves nothing to run on a later
            // result.
            pendingCallback = null;
        }
    }

    private static final class StoragePermissionCallback implements GrantableRequest {
        /**
         * Weak so the static pendingCallback does not keep a finished activity alive; proceed and
         * grant do nothing once it has been collected.
         */
        private final WeakReference<FrameEditorActivity> activityRef;
        private final int requestCode;

        private StoragePermissionCallback(FrameEditorActivity activity, int shareId) {
            activityRef = new WeakReference<>(activity);
            requestCode = shareId;
        }

        @Override
        public void proceed() {
            FrameEditorActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, storagePermissions, 0);
        }

        @Override
        public void grant() {
            FrameEditorActivity activity = activityRef.get();
            if (activity == null) return;
            activity.saveImage(requestCode);
        }

        @Override
        public void cancel() {

        }
    }
}
