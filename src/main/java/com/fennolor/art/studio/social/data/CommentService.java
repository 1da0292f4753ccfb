/*
 * Attaches author profiles to comments, and adds or removes a comment on a post stored under the
 * database's "Post" node. Adding first asks ServerTime for the server clock and falls back to the
 * caller's timestamp. It then re-reads the post, appends the comment, writes the whole post back
 * and passes the updated comment list to NotificationService. Removing re-reads the post, drops
 * every comment with the matching id, writes the post back and asks NotificationService to clear
 * the related notifications. Each outcome reaches the caller as one CommentCallback result.
 */
package com.fennolor.art.studio.social.data;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class CommentService {

    public interface CommentsLoadCallback {
        void onAuthorsLoaded(List<Comment> comments);
    }

    public interface CommentCallback {
        void onResult(boolean success);
    }

    /**
     * Counts the finished author lookups of the current fillAuthors call. Every listener of that
     * call increments it, so it is reset before the lookups start, and the callback fires once it
     * reaches the comment count.
     */
    private int pendingCount;

    /**
     * Fetches each comment's author by authorId, stores it in comment.author, and then returns the
     * same list once all lookups have answered. With three comments the counter goes 1, 2, 3 in
     * whatever order the responses arrive, and the callback fires on the third. An empty list
     * returns at once, because no listener would ever fire.
     */
    public void fillAuthors(final List<Comment> comments, final CommentsLoadCallback callback) {
        // Reset the counter for this call
        pendingCount = 0;

        if (comments.size() <= 0) {
            if (callback != null) {
                callback.onAuthorsLoaded(comments);
            }
            return;
        }

        for (final Comment comment : comments) {
            UserService.fetchUser(comment.authorId, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    pendingCount += 1;

                    // A null snapshot still counts as answered and leaves that comment's author
                    // unchanged; a snapshot holding no user data sets the author to null.
                    if (dataSnapshot != null) {
                        User user = dataSnapshot.getValue(User.class);
                        comment.author = user;
                    }
                    if (pendingCount >= comments.size() && callback != null) {
                        callback.onAuthorsLoaded(comments);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled lookup also counts toward completion, so one failed fetch cannot
                    // stop the callback from firing.
                    pendingCount += 1;

                    if (pendingCount >= comments.size() && callback != null) {
                        callback.onAuthorsLoaded(comments);
                    }
                }
            });
        }
    }

    private static DatabaseReference postsReference() {
        return FirebaseDatabase.getInstance().getReference("Post");
    }

    /**
     * The timestamp argument is used only when the server time cannot be fetched; otherwise the
     * server's clock dates the comment.
     */
    public static void addComment(final Post post, final String content, final long timestamp, final User author,
                                  final CommentCallback callback) {
        ServerTime.fetchServerTime(new ServerTime.TimeCallback() {
            @Override
            public void onTime(Long time) {
                pushComment(post, content, time, author, callback);
            }

            @Override
            public void onError() {
                pushComment(post, content, timestamp, author, callback);
            }
        });
    }

    /**
     * Reads the current post from the server rather than using the caller's copy, so comments
     * added by others since it was loaded are kept when the whole post is written back.
     */
    private static void pushComment(final Post post, final String content, final long timestamp, final User author,
                                    final CommentCallback callback) {
        PostService.fetchPost(post.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    Post serverPost = dataSnapshot.getValue(Post.class);
                    if (serverPost != null) {
                        // A push key under "Post" serves only as a unique comment id; nothing is
                        // written at that key.
                        String commentId = postsReference().push().getKey();
                        Comment comment = new Comment(commentId, content, timestamp, author.userId);
                        comment.author = author;
                        serverPost.commentList.add(comment);
                        // Puts the server list onto the caller's post so its view includes the new
                        // comment.
                        post.commentList = serverPost.commentList;

                        // The write is not awaited; the callback below depends only on the
                        // notification step.
                        postsReference().child(serverPost.postId).setValue(serverPost);

                        // New notification
                        NotificationService notificationService = new NotificationService();
                        // The commenter, the new comment id and a server timestamp placeholder
                        // form the entry that recipients see in their notifications.
                        UserForNotification authorUser = new UserForNotification(author.userId, author.displayName,
                                author.avatarUrl, commentId, ServerValue.TIMESTAMP);
                        notificationService.notifyPostAuthor(timestamp, authorUser, post.postId, post.authorId,
                                serverPost.commentList, new NotificationService.NotificationCallback() {
                                    @Override
                                    public void onComplete(boolean status) {
                                        // Reports true once the notifications finish, whatever
                                        // status they returned.
                                        if (callback != null) {
                                            callback.onResult(true);
                                        }
                                    }
                                });
                    } else {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Removal is reported as failed when the post is gone, has no comment list, or holds no
     * comment with the given id.
     */
    public static void removeComment(final Post post, final Comment comment, final CommentCallback callback) {
        final DatabaseReference postRef = postsReference();
        PostService.fetchPost(post.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    Post serverPost = dataSnapshot.getValue(Post.class);
                    if (serverPost != null && serverPost.commentList != null) {
                        boolean isRemoveSuccess = false;
                        // The copy is taken before removal so notifyCommenters still sees the
                        // removed comment and the order of the comments around it.
                        List<Comment> commentRecipients = new ArrayList<Comment>(serverPost.commentList);

                        // Walking from the end keeps indexes valid after remove(i), and every
                        // entry with a matching id is removed, not just the first.
                        for (int i = serverPost.commentList.size() - 1; i >= 0; i--) {
                            if (serverPost.commentList.get(i).commentId.equals(comment.commentId)) {
                                serverPost.commentList.remove(i);
                                isRemoveSuccess = true;
                            }
                        }

                        if (isRemoveSuccess) {
                            postRef.child(serverPost.postId).setValue(serverPost);

                            // Remove the notification
                            NotificationService notificationService = new NotificationService();
                            // Type 1 is the notification type cleared when the commenter is not
                            // the post author; otherwise notifyCommenters clears type 2 entries on
                            // earlier commenters.
                            notificationService.notifyCommenters(serverPost.postId, serverPost.authorId, comment.authorId,
                                    comment.commentId, 1, commentRecipients,
                                    new NotificationService.NotificationCallback() {
                                        @Override
                                        public void onComplete(boolean status) {
                                            if (callback != null) {
                                                callback.onResult(true);
                                            }
                                        }
                                    });
                        } else {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }
}
