/*
 * Keeps each user's notification list, stored inside their user record, in step with comment
 * activity. notifyPostAuthor and notifyCommenters decide who is affected. notifyUser and
 * removeNotification then fetch each recipient's record, edit its notificationsList and save the
 * whole user back. Notifications are grouped, with one entry per type and post (per type alone for
 * type 4) holding a list of acting users. Adding merges into an existing entry, while removing
 * drops one user and deletes the entry once its list is empty.
 */
package com.fennolor.art.studio.social.data;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class NotificationService {

    public interface NotificationCallback {
        void onComplete(boolean success);
    }

    /**
     * Shared by all listeners of one fan-out call and reset just before that call's requests
     * start.
     */
    private int pendingCount;

    /**
     * Returns a fresh push key generated under the posts reference. It becomes the id of each
     * newly created notification and is not read from any signed-in user.
     */
    private static String currentUserId() {
        return PostService.postsRef().push().getKey();
    }

    /**
     * Clears notifications about a removed comment. recipients should be the comment list as it
     * stood before removal, since the position of commentId in it decides who is affected.
     */
    public void notifyCommenters(final String postId, final String postAuthorId, final String commenterId, final String commentId,
                                 final int notifyType, List<Comment> recipients, final NotificationCallback callback) {
        // CASE 1: The post author removed their own comment, so clear it from the other commenters
        if (postAuthorId.equals(commenterId)) {
            // Collect the commenters before the removed comment
            if (recipients.size() > 0) {
                final List<String> authorIds = new ArrayList<String>();
                // Only comments before the removed one count, because stopping at its id skips
                // later commenters. Example: with the list [A, P, B, removed, C] and post author
                // P, this yields [A, B].
                for (int i = 0; i < recipients.size(); i++) {
                    Comment aComment = recipients.get(i);
                    if (aComment.commentId.equals(commentId)) {
                        break;
                    }

                    if (!aComment.authorId.equals(postAuthorId) && !authorIds.contains(aComment.authorId)) {
                        authorIds.add(aComment.authorId);
                    }
                }

                if (authorIds.size() <= 0) {
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                } else {
                    // Reset the counter for this call
                    pendingCount = 0;
                    for (final String userId : authorIds) {
                        // On each earlier commenter, type 2 entries naming the post author with
                        // this comment id are cleared.
                        removeNotification(postId, userId, postAuthorId, commentId, 2, new NotificationCallback() {
                            @Override
                            public void onComplete(boolean success) {
                                pendingCount += 1;

                                // The callback fires once, after every user has answered, with the
                                // success flag of whichever removal finished last.
                                if (pendingCount >= authorIds.size() && callback != null) {
                                    callback.onComplete(success);
                                }
                            }
                        });
                    }
                }
            } else {
                if (callback != null) {
                    callback.onComplete(true);
                }
            }
        } else {
            // CASE 2: Someone else removed the comment, so clear it from the post author only
            removeNotification(postId, postAuthorId, commenterId, commentId, notifyType, callback);
        }
    }

    /**
     * Notifies about a new comment. If the post author commented, each distinct other commenter
     * gets a type 2 notification; otherwise only the post author gets type 1. recipients should
     * already include the new comment.
     */
    public void notifyPostAuthor(final long timestamp, final UserForNotification commentAuthor, final String postId, final String postAuthorId,
                                 List<Comment> recipients, final NotificationCallback callback) {
        // CASE 1: Post author is the same as the commenter, then only notify commenters
        if (postAuthorId.equals(commentAuthor.userId)) {
            if (recipients.size() <= 0) {
                if (callback != null) {
                    callback.onComplete(true);
                }
            } else {
                final List<String> authorIds = new ArrayList<String>();
                for (Comment aComment : recipients) {
                    // The post author and any duplicates are filtered out, so [A, P, A, B] with
                    // post author P notifies A and B once each.
                    if (!aComment.authorId.equals(postAuthorId) && !authorIds.contains(aComment.authorId)) {
                        authorIds.add(aComment.authorId);
                    }
                }

                if (authorIds.size() <= 0) {
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                } else {
                    // Reset the counter for this call
                    pendingCount = 0;
                    for (final String userId : authorIds) {
                        notifyUser(timestamp, commentAuthor, postId, userId, 2, new NotificationCallback() {
                            @Override
                            public void onComplete(boolean success) {
                                pendingCount += 1;

                                if (pendingCount >= authorIds.size() && callback != null) {
                                    callback.onComplete(success);
                                }
                            }
                        });
                    }
                }
            }
        } else {
            // CASE 2: Someone else commented, so notify only the post author
            notifyUser(timestamp, commentAuthor, postId, postAuthorId, 1, callback);
        }
    }

    /**
     * Merges currentUser into the recipient's matching notification or creates a new one, then
     * saves the recipient. Nothing is stored when the recipient is missing or is the acting user,
     * yet the callback still reports true.
     */
    public static void addNotificationToUser(final long timestamp, final UserForNotification currentUser, final String postId,
                                             final User user, final int notifyType, final NotificationCallback callback) {
        if (user != null && !user.userId.equals(currentUser.userId)) {
            boolean updateExisting = false;
            for (Notification aNotification : user.notificationsList) {
                // Type 4 matches on the type only, other types also need the same post ID
                boolean isAddingToExisting;
                if (notifyType == 4) {
                    isAddingToExisting = (aNotification != null && notifyType == aNotification.type);
                } else {
                    isAddingToExisting = (aNotification != null && aNotification.postId != null
                            && aNotification.postId.equals(postId) && notifyType == aNotification.type);
                }

                // The merged entry is re-dated with the server timestamp and marked unseen so it
                // shows as new again; the loop stops at the first match.
                if (isAddingToExisting) {
                    aNotification.listUser.add(currentUser);
                    aNotification.type = notifyType;
                    aNotification.setDateTime(ServerValue.TIMESTAMP);
                    aNotification.seen = false;
                    updateExisting = true;
                    break;
                }
            }

            if (!updateExisting) {
                List<UserForNotification> listUser = new ArrayList<UserForNotification>();
                listUser.add(currentUser);

                // A new entry starts with the acting user as its only member and seen set to
                // false.
                Notification notification = new Notification(currentUserId(), notifyType, postId,
                        listUser, Notification.getDateTime(ServerValue.TIMESTAMP), false);
                user.notificationsList.add(notification);
            }

            UserService.saveUser(user);
        }

        if (callback != null) {
            callback.onComplete(true);
        }
    }

    public static void notifyUser(final long timestamp, final UserForNotification commentAuthor, final String postId,
                                  final String userId, final int notifyType, final NotificationCallback callback) {
        UserService.fetchUser(userId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null snapshot counts as success with nothing to do; only a cancelled read
                // reports false.
                if (dataSnapshot != null) {
                    User user = dataSnapshot.getValue(User.class);
                    addNotificationToUser(timestamp, commentAuthor, postId, user, notifyType, callback);
                } else {
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * Removes likeUserId from this user's matching notifications and saves the user only if
     * something changed. The callback reports true even when the user or their list is missing.
     */
    public static void removeNotification(final String postId, final String userId, final String likeUserId, final String commentId, final int notifyType,
                                          final NotificationCallback callback) {
        UserService.fetchUser(userId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    User user = dataSnapshot.getValue(User.class);
                    if (user != null && user.notificationsList != null) {
                        boolean isRemoveUserSuccess = false;

                        // Iterating backwards lets remove(i) run without shifting the entries
                        // still to be visited.
                        for (int i = user.notificationsList.size() - 1; i >= 0; i--) {
                            Notification aNotification = user.notificationsList.get(i);

                            // Type 4 matches on the type only, other types also need the same post ID
                            boolean isRemovingFromExisting;
                            if (notifyType == 4) {
                                isRemovingFromExisting = (aNotification != null && notifyType == aNotification.type);
                            } else {
                                isRemovingFromExisting = (aNotification != null && aNotification.postId != null
                                        && aNotification.postId.equals(postId) && notifyType == aNotification.type);
                            }

                            if (isRemovingFromExisting) {
                                // Go through all
                                for (int j = aNotification.listUser.size() - 1; j >= 0; j--) {
                                    UserForNotification aUserForNotification = aNotification.listUser.get(j);
                                    boolean isRemovingUser;

                                    // For types 1 and 2 the entry must also carry the same comment
                                    // id, so the same user's entries for other comments stay
                                    // listed; other types match on user id alone.
                                    if (notifyType == 1 || notifyType == 2) {
                                        isRemovingUser = (aUserForNotification != null && aUserForNotification.userId.equals(likeUserId) &&
                                                commentId != null && aUserForNotification.commentId.equals(commentId));
                                    } else {
                                        isRemovingUser = (aUserForNotification != null && aUserForNotification.userId.equals(likeUserId));
                                    }

                                    if (isRemovingUser) {
                                        aNotification.listUser.remove(j);
                                        isRemoveUserSuccess = true;
                                        // At most one user entry is removed from each matching
                                        // notification.
                                        break;
                                    }
                                }
                            }

                            // This check applies to every notification in the list, not only
                            // matched ones, so an entry that is already empty is also dropped and
                            // the user saved.
                            if (aNotification != null && aNotification.listUser.size() <= 0) {
                                user.notificationsList.remove(i);
                                isRemoveUserSuccess = true;
                            }
                        }

                        if (isRemoveUserSuccess) {
                            UserService.saveUser(user);
                        }
                    }
                }

                if (callback != null) {
                    callback.onComplete(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }
}
