package com.fennolor.art.studio.social.data;

import android.app.Activity;

import com.fennolor.art.studio.social.analytics.AnalyticsLogger;

public class ImageStorage {

    /**
     * Creates a storage reference for a new image in the avatar or feeds folder.
     * @param imgName
     */
    public static com.google.firebase.storage.g createImageRef(String imgName, boolean isAvatar) {
        com.google.firebase.storage.g storageReference = com.google.firebase.storage.c.a().d();
        String parent = "";
        if (isAvatar) {
            parent = "avatar";
        } else {
            parent = "feeds";
        }
        // For example, name "img" as an avatar gives "avatar/img_12345_avatar". The millisecond
        // time keeps repeated names from colliding.
        com.google.firebase.storage.g stickerReference = storageReference.a(parent + "/" + imgName + "_"
                + System.currentTimeMillis() + "_" + parent);
        return stickerReference;
    }

    /**
     * imageLink is used as a path under the storage root. A failed delete is only logged as
     * "CannotDeleteImage".
     */
    public static void deleteImage(final Activity activity, String imageLink) {
        com.google.firebase.storage.g storageReference = com.google.firebase.storage.c.a().d();
        storageReference.a(imageLink).e().a(new com.google.android.gms.tasks.c<Void>() {
            @Override
            public void a(Void aVoid) {
                // Do nothing for now.
            }
        }).a(new com.google.android.gms.tasks.b_2() {
            @Override
            public void a(Exception e) {
                AnalyticsLogger.logEvent2(activity, "CannotDeleteImage");
            }
        });
    }
}
