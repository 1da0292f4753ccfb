/*
 * Runs MainActivity's camera, gallery, collection and collage actions behind runtime permission
 * checks. Each entry method wraps its action in a PendingTarget and passes it to check. The single
 * static pending slot links a prompt to the later onRequestPermissionsResult call, which
 * MainActivity must forward for the deferred action to run. A newer request overwrites an older
 * one that is still waiting.
 */
package com.fennolor.art.studio.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Permission gates of MainActivity, in the pattern of FrameEditorPermissionHelper: with the permissions
 * held the target runs at once; when a rationale is due MainActivity is handed a request whose
 * proceed asks again; else they are requested with the target's own code, and a grant runs it.
 */
final class ActivityLauncher {
    /**
     * Camera actions need both entries. hasSelfPermissions must find every one granted for the
     * action to run at once.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Each action has its own code. onRequestPermissionsResult matches the code against the
     * pending target and ignores a result for any other code.
     */
    static final int REQUEST_CAMERA = 11;
    static final int REQUEST_PICK_IMAGE = 12;
    static final int REQUEST_COLLECTION = 13;
    static final int REQUEST_COLLAGE = 14;
    /**
     * Holds at most one target waiting on a prompt. It is static, so it outlives activity
     * instances, and it reaches the activity only through the target's weak reference.
     */
    private static PendingTarget pending;

    private abstract static class PendingTarget implements GrantableRequest {
        /**
         * Held weakly so the static pending target does not keep a destroyed MainActivity alive.
         * proceed and grant do nothing once the activity is collected.
         */
        private final WeakReference<MainActivity> activityRef;
        private final String[] permissions;
        private final int requestCode;

        PendingTarget(MainActivity activity, String[] permissions, int requestCode) {
            activityRef = new WeakReference<>(activity);
            this.permissions = permissions;
            this.requestCode = requestCode;
        }

        /**
         * Receives the live activity at run time. Anonymous subclasses use this parameter, which
         * shadows the outer one.
         */
        abstract void run(MainActivity activity);

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity != null) ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity != null) run(activity);
        }
    }

    private static void check(MainActivity activity, PendingTarget target) {
        // With the permissions already held, the action runs synchronously and pending is left
        // untouched.
        if (PermissionUtils.hasSelfPermissions(activity, target.permissions)) {
            target.run(activity);
            return;
        }
        // Stored before either prompt path so that the result callback can find it.
        pending = target;
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, target.permissions)) {
            activity.onPermissionRationaleShown(target);
        } else {
            target.proceed();
        }
    }

    /**
     * code is passed to launchCamera unchanged. The permission request itself uses REQUEST_CAMERA.
     */
    static void launchCameraWithPermissionCheck(MainActivity activity, final int code) {
        check(activity, new PendingTarget(activity, CAMERA, REQUEST_CAMERA) {
            @Override
            void run(MainActivity activity) {
                activity.launchCamera(code);
            }
        });
    }

    static void pickImageWithPermissionCheck(MainActivity activity, final int code) {
        check(activity, new PendingTarget(activity, STORAGE, REQUEST_PICK_IMAGE) {
            @Override
            void run(MainActivity activity) {
                activity.pickImageFromGallery(code);
            }
        });
    }

    static void openCollectionWithPermissionCheck(MainActivity activity) {
        check(activity, new PendingTarget(activity, STORAGE, REQUEST_COLLECTION) {
            @Override
            void run(MainActivity activity) {
                activity.openCollection();
            }
        });
    }

    static void openCollageWithPermissionCheck(MainActivity activity, final boolean editMode,
                                               final boolean singleSelection, final boolean cameraEnabled) {
        check(activity, new PendingTarget(activity, STORAGE, REQUEST_COLLAGE) {
            @Override
            void run(MainActivity activity) {
                activity.openCollageEditor(editMode, singleSelection, cameraEnabled);
            }
        });
    }

    /** A grant of the pending target's code runs it; any answer to that code drops it. */
    static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        // Returns early when nothing is pending or when the result belongs to another code.
        if (pending == null || pending.requestCode != requestCode) return;
        PendingTarget target = pending;
        // Cleared before grant so that, if run starts another check, the new pending target it
        // stores is not wiped afterwards.
        pending = null;
        // A denial of any one permission drops the action.
        if (PermissionUtils.verifyPermissions(grantResults)) target.grant();
    }
}
