/*
 * Manages user records under the "User" node of the Firebase Realtime Database. It covers loading
 * or creating the signed-in user into SocialState.currentUser, batch and live reads, follow and
 * unfollow, and avatar upload. A follow change touches two records: the followed user's
 * followerList with its dated Follow entries, and the current user's followingList. Each is
 * written back whole, and a notification of type 4 is then added or removed through
 * NotificationService. Database writes are issued without waiting for completion; callbacks report
 * the outcome of the reads around them.
 */
package com.fennolor.art.studio.social.data;

import android.app.Activity;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.fennolor.art.studio.social.model.Follow;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.fennolor.art.studio.social.session.SocialState;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;
import java.util.List;

public class UserService {
    private static DatabaseReference userRef() {
        return FirebaseDatabase.getInstance().getReference().child("User");
    }

    public interface UserCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Returns null for a null snapshot or one with no value at its path.
     */
    public static User parseUser(DataSnapshot snapshot) {
        return snapshot == null ? null : snapshot.getValue(User.class);
    }

    /**
     * Loads the user record for userId into SocialState.currentUser. When none exists, it creates
     * one from the signed-in account's uid, name, email, photo URL and provider id. Crashlytics is
     * tagged with the resulting user id before onSuccess, so later crash reports carry it.
     */
    public static void ensureUserRecord(
            final FirebaseUser firebaseUser,
            String userId,
            final UserCallback callback) {

        fetchUser(userId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                SocialState.currentUser = parseUser(dataSnapshot);
                if (SocialState.currentUser == null) {
                    // An account without a photo gets an empty URL rather than null.
                    String url = firebaseUser.getPhotoUrl() == null ? "" : firebaseUser.getPhotoUrl().toString();
                    // The new record is written without waiting, and SocialState.currentUser holds
                    // it from this point.
                    SocialState.currentUser = createUser(firebaseUser.getUid(),
                            firebaseUser.getDisplayName(),
                            firebaseUser.getEmail(),
                            url,
                            firebaseUser.getProviderId());
                }
                Crashlytics.setUserIdentifier(SocialState.currentUser.userId);

                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) callback.onError();
            }
        });
    }

    public static void fetchUser(String userId, ValueEventListener valueEventListener) {
        userRef().child(userId).addListenerForSingleValueEvent(valueEventListener);
    }

    /**
     * Keeps listening until removeUserListener is called with this same listener instance.
     */
    public static void addUserListener(String userId, ValueEventListener valueEventListener) {
        userRef().child(userId).addValueEventListener(valueEventListener);
    }

    /**
     * Removing needs the same listener object that was added; a different instance leaves the
     * original one listening.
     */
    public static void removeUserListener(String userId, ValueEventListener valueEventListener) {
        userRef().child(userId).removeEventListener(valueEventListener);
    }

    /**
     * Overwrites the whole record at the user's id with the fields of this object.
     */
    public static void saveUser(User user) {
        userRef().child(user.userId).setValue(user);
    }

        /**
         * Attaches the one-time listener and then issues the write; the listener receives one
         * snapshot of the node and is then removed.
         */
        public static void saveUser(User user, ValueEventListener listener) {
            DatabaseReference reference = userRef().child(user.userId);
            reference.addListenerForSingleValueEvent(listener);
            reference.setValue(user);

        }

    /**
     * Writes the new record without waiting and returns it at once, so the stored copy may not
     * exist yet when the caller uses the object.
     */
    public static User createUser(String userId, String name, String email, String imageUrl, String imageStorage) {
        User newUser = new User(userId,name, email, imageUrl, imageStorage);
        userRef().child(userId).setValue(newUser);
        return newUser;
    }

    public interface UsersCallback {
        void onUsers(List<User> users);
    }

    /**
     * Starts one read per id and returns the list at once, empty at first and filled as replies
     * arrive. The callback runs when the count of replies, whether found, missing or cancelled,
     * reaches the number of ids. Missing users are left out, so the list can be shorter, and its
     * order follows reply order. With an empty id list no read starts and the callback is not
     * called.
     */
    public List<User> getUsersByIds(final List<String> userIds, final UsersCallback callback) {
        // Counts replies for this call alone, so overlapping calls don't mix their counts.
        final int[] pendingCount = {0};
        final List<User> users = new ArrayList<>();
        for (String s: userIds) {
            fetchUser(s, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Example: for ids a, b and c where b has no record, the third reply calls
                    // onUsers with two users.
                    pendingCount[0]++;
                    if (dataSnapshot != null) {
                        User user = dataSnapshot.getValue(User.class);
                        if (user != null)
                            users.add(user);
                    }
                    if (pendingCount[0] >= userIds.size()) {
                        if(callback != null)
                        callback.onUsers(users);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    pendingCount[0]++;
                    if (pendingCount[0] >= userIds.size()) {
                        if(callback != null)
                        callback.onUsers(users);
                    }
                }
            });
        }


        return users;
    }


    /**
     * Reads the user at userKey, here called follower, and records the follow on both sides. The
     * current user's id goes into follower.followerList with a dated Follow entry, and follower's
     * id goes into currentUser.followingList; each record is written only if it changed. A
     * notification is added only when follower gained the id; otherwise the callback gets false.
     */
    public static void followUser(String userKey, final User currentUser, final NotificationService.NotificationCallback callback){

        final ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null) {
                    User follower = dataSnapshot.getValue(User.class);
                    // A user key with no record: nobody to follow.
                    if (follower == null) {
                        if (callback != null) callback.onComplete(false);
                        return;
                    }

                    boolean changed = false;
                    // A repeat follow finds the id already present and leaves follower untouched.
                    if (!CountFormatter.containsString(currentUser.userId, follower.followerList)) {
                        follower.followerList.add(currentUser.userId);
                        // ServerValue.TIMESTAMP is replaced by the server's time when the record
                        // is stored.
                        follower.followerDateTimeList.add(new Follow(ServerValue.TIMESTAMP, currentUser.userId));
                        userRef().child(follower.getUserId()).setValue(follower);
                        changed = true;
                    }

                    if (!CountFormatter.containsString(follower.userId, currentUser.followingList)) {
                        currentUser.followingList.add(follower.userId);
                        // currentUser is the caller's object, changed in place and written whole.
                        userRef().child(currentUser.getUserId()).setValue(currentUser);
                    }

                    if (changed) {
                        long timeNow = System.currentTimeMillis();
                        UserForNotification u = new UserForNotification(currentUser.userId, currentUser.displayName, currentUser.avatarUrl, null, ServerValue.TIMESTAMP);
                        // Passes follower, the device time and the current user's id, name and
                        // avatar to NotificationService with type 4, the same type unfollowUser
                        // removes.
                        NotificationService.addNotificationToUser(timeNow, u, null, follower, 4, callback);
                    } else {
                        if (callback != null) callback.onComplete(false);
                    }
                }  else
                if(callback != null)
                    callback.onComplete(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) callback.onComplete(false);
            }
        };

        fetchUser(userKey, listener);
    }


    /**
     * Updates the in-memory follower at once, setting its followed flag and adding the current
     * user's id if absent. It then runs followUser, which re-reads and saves the stored record.
     */
    public static void followUserWithState(User follower, User currentUser, NotificationService.NotificationCallback callback) {
        
            follower.followByCurrentUser(true);
            if (!CountFormatter.containsString(currentUser.userId,follower.followerList)) follower.followerList.add(currentUser.userId);
            UserService.followUser(follower.userId,currentUser, callback);

    }

        /**
         * Reverses followUser by removing every copy of the current user's id from follower's
         * followerList and Follow entries, and follower's id from currentUser.followingList. Each
         * record is written only if it changed. If either changed, the type 4 notification is
         * removed; otherwise the callback gets false.
         */
        public static void unfollowUser(String userKey, final User currentUser, final NotificationService.NotificationCallback callback){


            final ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        User follower = dataSnapshot.getValue(User.class);
                        // A user key with no record: nobody to unfollow.
                        if (follower == null) {
                            if (callback != null) callback.onComplete(false);
                            return;
                        }
                        boolean followerChanged = false;
                        // Loops run backward so that removing by index does not skip the next
                        // entry.
                        for (int i = follower.followerList.size() - 1; i >= 0; i--)
                            if (follower.followerList.get(i).equals(currentUser.userId)) {
                                follower.followerList.remove(i);
                                followerChanged = true;
                            }
                        for (int i = follower.followerDateTimeList.size() - 1; i >= 0; i--) {
                            if (follower.followerDateTimeList.get(i).authorId.equals(currentUser.userId)) {
                                follower.followerDateTimeList.remove(i);
                                followerChanged = true;
                            }
                        }
                        if (followerChanged) {
                            DatabaseReference useRef = userRef();
                            useRef.child(follower.userId).setValue(follower);
                        }
                        boolean followingChanged = false;
                        for (int i = currentUser.followingList.size() - 1; i >= 0; i--) {
                            if (currentUser.followingList.get(i).equals(follower.userId)) {
                                currentUser.followingList.remove(i);
                                followingChanged = true;
                            }
                        }
                        if (followingChanged) {
                            DatabaseReference useRef = userRef();
                            useRef.child(currentUser.userId).setValue(currentUser);
                        }
                        if ( followerChanged || followingChanged){
                            NotificationService.removeNotification(null, follower.userId, currentUser.userId, null, 4, callback);
                        } else {
                            if (callback != null) callback.onComplete(false);
                        }
                    } else
                    if (callback != null) callback.onComplete(false);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (callback != null) callback.onComplete(false);
                }
            };
            fetchUser(userKey, listener);
        }

    /**
     * Clears the follow in the in-memory user first, then runs unfollowUser against the stored
     * record; the flag is cleared even when the id was not in the local list.
     */
    public static void unfollowUserWithState(User unfollower, User currentUser, NotificationService.NotificationCallback callback) {
            {
                for (int i = unfollower.followerList.size() - 1; i >= 0; i--)
                    if (unfollower.followerList.get(i).equals(currentUser.userId)) {
                        unfollower.followerList.remove(i);
                    }
                 unfollower.followByCurrentUser(false);

                UserService.unfollowUser(unfollower.userId,currentUser, callback);

            }

        }

        /**
         * Uploads the image at uri to the user's avatar location in storage. On success it points
         * avatarUrl at the new download URL, deletes the previously stored avatar file if one was
         * recorded, records the new storage path and saves the user. A failed upload changes
         * nothing and calls onError.
         */
        public static void uploadAvatar(final Activity activity, final User user, Uri uri,final UserCallback callback) {

            StorageReference imagesRef = ImageStorage.createImageRef(user.userId,true);
            final String imageStorageName = imagesRef.getPath();
            imagesRef.putFile(uri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            @SuppressWarnings("VisibleForTests") Uri downloadUri = taskSnapshot.getDownloadUrl();
                            user.avatarUrl = downloadUri.toString();

                            // The old path must be read before it is overwritten below, or the old
                            // file could no longer be found for deletion.
                            if(user.avatarStorageName != null && ! user.avatarStorageName.equals(""))
                                ImageStorage.deleteImage(activity,user.avatarStorageName);

                            user.avatarStorageName = imageStorageName;
                            UserService.saveUser(user);
                            if (callback != null)
                                callback.onSuccess();
                        }
                    })

                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if(callback != null)
                            callback.onError();
                        }


                    });
}
}
