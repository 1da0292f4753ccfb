/*
 * Builds Firebase Storage locations for uploaded images and deletes stored images, logging an
 * analytics event when a delete fails.
 */
package com.fennolor.art.studio.social.data;

import android.app.Activity;

import com.fennolor.art.studio.social.analytics.AnalyticsLogger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class ImageStorage {

    /**
     * Creates a storage reference for a new image in the avatar or feeds folder.
     * @param imgName
     */
    public static StorageReference createImageRef(String imgName, boolean isAvatar) {
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        String parent = "";
        if (isAvatar) {
            parent = "avatar";
        } else {
            parent = "feeds";
        }
        // The path is the folder, the name, the current time in milliseconds and the folder again,
        // so createImageRef("cat", true) gives "avatar/cat_<millis>_avatar". The timestamp keeps
        // repeated names apart.
        StorageReference stickerReference = storageReference.child(parent + "/" + imgName + "_"
                + System.currentTimeMillis() + "_" + parent);
        return stickerReference;
    }

    /**
     * imageLink is used as a path relative to the storage root. The delete runs asynchronously,
     * and this method returns before it finishes.
     */
    public static void deleteImage(final Activity activity, String imageLink) {
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        storageReference.child(imageLink).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Do nothing for now.
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                AnalyticsLogger.logEvent(activity, "CannotDeleteImage");
            }
        });
    }
}
