package com.fennolor.art.studio.activity;

import android.Manifest;
import android.content.Context;

import b.a.c;

import java.lang.ref.WeakReference;

/**
 * Storage permission gate for FrameEditorActivity.saveImage. The static field holds at most one
 * pending callback, so a second request replaces the first.
 */
final class StoragePermissions {
    private static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static b.a.a_2 pendingCallback;

    static void requestStoragePermission(FrameEditorActivity activity, final int shareId) {
        if (c.a((Context) activity, storagePermissions)) {
            activity.saveImage(shareId);
        } else {
            // Stored before either prompt path so that a later grant can resume the save with the
            // same shareId.
            pendingCallback = new StoragePermissionCallback(activity, shareId);
            if (c.a(activity, storagePermissions)) {
                activity.showPermissionDialog(pendingCallback);
            } else {
                android.support.v4.app.a_2.a(activity, storagePermissions, 0);
            }
        }
    }

    static void onRequestPermissionsResult(FrameEditorActivity activity, int requestCode, int[] grantResults) {
        // Results for codes other than the 0 used at request time are ignored. The callback is
        // cleared whether or not the grant passed, so a denial drops the pending save.
        if (requestCode == 0) {
            if (c.a(grantResults)) {
                if (pendingCallback != null)
                    pendingCallback.c();
            }
            pendingCallback = null;
        }
    }

    private static final class StoragePermissionCallback implements b.a.a_2 {
        /**
         * The static pendingCallback holds the activity only weakly, so it does not keep a
         * destroyed activity alive. Each method returns without effect once the activity has been
         * collected.
         */
        private final WeakReference<FrameEditorActivity> activityRef;
        private final int requestCode;

        private StoragePermissionCallback(FrameEditorActivity activity, int shareId) {
            activityRef = new WeakReference<>(activity);
            // This field holds the shareId passed to saveImage; the permission request itself
            // always uses code 0.
            requestCode = shareId;
        }

        @Override
        public void a() {
            FrameEditorActivity activity = activityRef.get();
            if (activity == null) return;
            android.support.v4.app.a_2.a(activity, storagePermissions, 0);
        }

        @Override
        public void c() {
            FrameEditorActivity activity = activityRef.get();
            if (activity == null) return;
            activity.saveImage(requestCode);
        }

        @Override
        public void b() {

        }
    }
}
