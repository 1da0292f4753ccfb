/*
 * Reads and writes posts under the "Post" node of the Firebase Realtime Database and keeps the
 * related user records in step. getPostById, getPostsByAuthor and loadPage load posts with
 * one-time listeners and mark a post liked when SocialState.currentUser's id is in its likedList.
 * They then load each author and mark it followed when that id is in its followerList, and answer
 * only after the author replies are in. New posts fetch server time, upload the image, then write
 * the post and raise postCount. Likes and unlikes change the local Post first, then re-read, edit
 * and rewrite the stored post and update notifications.
 */
package com.fennolor.art.studio.social.data;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.fennolor.art.studio.logging.UnityLogger;
import com.fennolor.art.studio.social.model.Like;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.fennolor.art.studio.social.session.SocialState;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostService {

    /**
     * Built fresh on each call from the default database instance; the other reads and writes here
     * use this path or an equal one.
     */
    public static DatabaseReference postsRef() {
        return FirebaseDatabase.getInstance().getReference().child("Post");
    }

    /**
     * Removes the post's node, deletes its stored image when one is recorded, lowers the post
     * counts and saves the user record. A null post, or a post with no postId, does nothing.
     */
    public void deletePost(Activity activity,Post post, User user) {
        if (post != null) {
            if (post.postId != null) {

                // The removal is not awaited, so the steps below run whether or not it succeeds.
                postsRef().child(post.postId).removeValue();

                // imageStorageName is the storage path recorded when the post was uploaded, which
                // is what the deletion needs.
                if(post.imageStorageName != null && !post.imageStorageName.equals(""))
                    ImageStorage.deleteImage(activity,post.imageStorageName);

                // Both counters are decremented, once when post.author is user itself, but only
                // user is written back. The change on post.author stays in memory.
                if(post.author != null && post.author != user)
                    post.author.postCount--;
                if(user != null)
                    user.postCount--;
                UserService.saveUser(user);
            }
        }
    }

    /**
     * Reads the post once; the listener receives the snapshot, or onCancelled if the read is
     * refused.
     */
    public static void fetchPost(String postId, ValueEventListener postListener) {
        postsRef().child(postId).addListenerForSingleValueEvent(postListener);
    }

    /**
     * Receives the loaded post, or null when the post is missing or a read is cancelled.
     */
    public interface SinglePostCallback {
        void onPost(Post post);
    }

    /**
     * Loads one post and then its author before answering, so the callback sees author and follow
     * state already filled in. Example: if the post's likedList holds the current user's id,
     * setLikedByCurrentUser(true) is called. If that id is also in the author's followerList,
     * followByCurrentUser(true) is called on the attached author.
     */
    public static void getPostById(String postId, final SinglePostCallback callback) {
        postsRef().child(postId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot != null) {
                    final Post post = dataSnapshot.getValue(Post.class);
                    if (post != null) {
                        // With no signed-in user, the liked flag is left unset.
                        if (SocialState.currentUser!= null)
                            for (String key: post.likedList) {
                                if (key.equals(SocialState.currentUser.userId)) {
                                    post.setLikedByCurrentUser(true);
                                    break;
                                }
                            }

                        // The author is looked up by authorId. If the author record is missing,
                        // the post is still returned below, just with no author attached.
                        UserService.fetchUser(post.authorId, new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot != null) {
                                    User author = dataSnapshot.getValue(User.class);
                                    if (author != null) {
                                        post.author = author;
                                        if (SocialState.currentUser!= null)
                                            for (String key: author.followerList) {
                                                if (key.equals(SocialState.currentUser.userId)) {
                                                    post.author.followByCurrentUser(true);
                                                    break;
                                                }
                                            }
                                    }
                                }
                                if(callback != null)
                                    callback.onPost(post);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A cancelled author read discards the post already loaded and
                                // reports null.
                                if(callback != null)
                                    callback.onPost(null);
                            }
                        });
                    } else
                    if(callback != null)
                        callback.onPost(null);
                } else
                if(callback != null)
                    callback.onPost(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if(callback != null)
                    callback.onPost(null);
            }

        });
    }

    /**
     * Receives the list of loaded posts; null means the main read was cancelled.
     */
    public interface PostsCallback {
        void onPosts(List<Post> posts);
    }

    /**
     * Reads every post under the node and keeps those whose authorId equals authorId, so the whole
     * node is downloaded and filtered on the device. Each kept post then has its author loaded.
     * The callback runs once the number of author replies, success or cancel, reaches the number
     * of kept posts.
     */
    public void getPostsByAuthor(final String authorId, final PostsCallback callback) {
        // Counts author replies for this call alone, so overlapping calls don't mix their counts.
        final int[] pendingAuthorLoads = {0};
        postsRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final List<Post> posts = new ArrayList<>();
                if (dataSnapshot != null && dataSnapshot.getChildren()!= null) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        if(ds != null) {
                            Post post = ds.getValue(Post.class);
                            if (post != null) {
                                if (post.authorId != null && post.authorId.equals(authorId))
                                    posts.add(post);
                            }
                        }
                    }
                    // No matching posts means no author reads will happen, so the else branch
                    // below answers directly with the empty list.
                    if (posts.size() > 0)
                    for (final Post post : posts) {
                        if (SocialState.currentUser != null)
                            for (String key: post.likedList) {
                                if (key.equals(SocialState.currentUser.userId)) {
                                    post.setLikedByCurrentUser(true);
                                    break;
                                }
                            }

                        UserService.fetchUser(post.authorId, new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Counted first, so every reply moves toward the total, including
                                // one for a missing author. Example: with 3 kept posts, the third
                                // reply calls onPosts.
                                pendingAuthorLoads[0]++;
                                if (dataSnapshot != null) {
                                    User author = dataSnapshot.getValue(User.class);
                                    if (author != null) {
                                        post.author = author;
                                        if (SocialState.currentUser != null)
                                            for (String key: author.followerList) {
                                                if (key.equals(SocialState.currentUser.userId)) {
                                                    post.author.followByCurrentUser(true);
                                                    break;
                                                }
                                            }
                                    }
                                }
                                if(callback != null)
                                    if (pendingAuthorLoads[0] >= posts.size())
                                        callback.onPosts(posts);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A cancelled author read still counts, so one failure does not
                                // hold back the whole list.
                                pendingAuthorLoads[0]++;
                                if(callback != null)
                                    if (pendingAuthorLoads[0] >= posts.size())
                                        callback.onPosts(posts);
                            }
                        });
                    } else {
                        if(callback != null)
                            callback.onPosts(posts);
                    }
                } else {
                    if(callback != null)
                        callback.onPosts(posts);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if(callback != null)
                    callback.onPosts(null);
            }
        });
    }

    /**
     * Loads one page of posts ordered by key and fills in each post's author, answering once every
     * author reply has arrived. A negative pageSize loads all posts, and a null lastPostId loads
     * the last pageSize keys. Otherwise the page ends at lastPostId and includes the post with
     * that key.
     */
    public void loadPage(String lastPostId, int pageSize, final PostsCallback callback) {
        // Counts author replies for this call alone, so overlapping calls don't mix their counts.
        final int[] pendingPageLoads = {0};
        Query query;

        // Example: pageSize 10 with lastPostId null takes the 10 highest keys; pageSize 10 with
        // key K takes K and the 9 keys just below it.
        if (pageSize < 0)
            query = postsRef();
        else
        if (lastPostId == null)
            query = postsRef().orderByKey().limitToLast(pageSize);
        else
            query = postsRef().orderByKey().endAt(lastPostId).limitToLast(pageSize);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final List<Post> posts = new ArrayList<>();
                // The number of replies to wait for is taken from the number of children in the
                // snapshot.
                final long count = dataSnapshot.getChildrenCount();
                // An empty page answers at once with an empty list, since no author read will
                // start.
                if(count <= 0 && callback!=null)
                    callback.onPosts(posts);
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    final Post post = postSnapshot.getValue(Post.class);
                    if(post != null) {
                        if (SocialState.currentUser!= null)
                            for (String key: post.likedList) {
                                if (key.equals(SocialState.currentUser.userId)) {
                                    post.setLikedByCurrentUser(true);
                                    break;
                                }
                            }
                            // Each post starts its own author read, and the shared counter is
                            // compared with count to decide which reply hands over the list.
                            UserService.fetchUser(post.authorId, new ValueEventListener() {

                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    pendingPageLoads[0]++;
                                    if (dataSnapshot != null) {
                                        User author = dataSnapshot.getValue(User.class);
                                        if (author != null) {
                                            post.author = author;
                                            if (SocialState.currentUser != null)
                                                for (String key: author.followerList) {
                                                    if (key.equals(SocialState.currentUser.userId)) {
                                                        post.author.followByCurrentUser(true);
                                                        break;
                                                    }
                                                }
                                        }
                                    }
                                    if(callback != null)
                                        if (pendingPageLoads[0] >= count)
                                            callback.onPosts(posts);
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    pendingPageLoads[0]++;
                                    if(callback != null)
                                        if (pendingPageLoads[0] >= count)
                                            callback.onPosts(posts);
                                }
                            });
                        // Posts join the list in snapshot order, which is key order, whatever
                        // order the author replies arrive in.
                        posts.add(post);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if(callback != null)
                    callback.onPosts(null);
            }
        });

    }

    /**
     * Takes a new push key, builds the post from that key, the user's id and the given values, and
     * writes it under the key without waiting. It then returns the built object.
     */
    private static Post createPost(User user, String newMessage, String imageURL, long timeStamp, String imageStorageName) {

        DatabaseReference postsRef = FirebaseDatabase.getInstance().getReference().child("Post");

        // push() makes the key on the device, so no round trip is needed before the write.
        String key = postsRef.push().getKey();

        Post newPost = new Post(key, user.userId, newMessage, imageURL, timeStamp,imageStorageName);

        postsRef.child(key).setValue(newPost);

        return newPost;
    }

    /**
     * onSuccess gets the created post with its author set; onError follows a failed image upload.
     */
    public interface PostActionCallback {
        void onSuccess(Post post);
        void onError();
    }

        /**
         * Stamps the post with the server's clock when it can be read and with the device clock
         * when ServerTime reports an error, then hands off to uploadPostWithTime.
         */
        public static void uploadPost(final Activity activity, final File file, final User user, final String newMessage, final PostActionCallback callback) {

            ServerTime.fetchServerTime(new ServerTime.TimeCallback() {

                @Override
                public void onTime(Long time) {
                    uploadPostWithTime(activity,file,user,newMessage,callback,time);

                }

                @Override
                public void onError() {
                    uploadPostWithTime(activity,file,user,newMessage,callback,System.currentTimeMillis());
                }
            });
        }



    /**
     * Uploads the image file to a new storage location for the user. Only when the upload succeeds
     * does it write the post and update the user; on failure no post is written and a short toast
     * is shown.
     */
    private static void uploadPostWithTime(final Activity activity, final File file, final User user, final String newMessage, final PostActionCallback callback, final long timeNow) {

        StorageReference imagesRef = ImageStorage.createImageRef(user.userId,false);
        // The storage path is kept on the post so deletePost can remove the image later.
        final String imageStorageName = imagesRef.getPath();
        imagesRef.putFile(Uri.fromFile(file)).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    @SuppressWarnings("VisibleForTests") Uri downloadUri = taskSnapshot.getDownloadUrl();
                    // Negative time so that newer posts come first in key order
                    Post newPost = createPost(user, newMessage, downloadUri.toString(), -timeNow,imageStorageName);
                    // The count is raised in memory and then written with the whole user record by
                    // saveUser.
                    user.postCount++;

                    // The author is attached here, so the caller gets a post that needs no further
                    // author read.
                    newPost.author = user;
                    UserService.saveUser(user);
                    if (callback != null)
                        callback.onSuccess(newPost);

                }
            })
        .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Handle unsuccessful uploads
                        e.printStackTrace();
                        UnityLogger.log(e.getMessage());
                        Toast.makeText(activity, "Upload Failed. Please try again", Toast.LENGTH_SHORT).show();
                        if (callback != null)
                            callback.onError();
                    }


                });

            }



    /**
     * Plain equality scan; idToCheck must not be null, while null entries in the list simply never
     * match.
     */
    private boolean containsId(List<String> stringArray, String idToCheck) {
        for(String s: stringArray){
            if(idToCheck.equals(s)) return true;
        }
        return false;
    }

    /**
     * Marks the post liked in memory at once, then re-reads the stored post and adds the like
     * there. If the stored post is gone or already holds the user's id, nothing is written and the
     * callback gets false.
     */
    public void likePost(final Post post, final User user, final NotificationService.NotificationCallback callback){

        post.setLikedByCurrentUser(true);
        // The id is added only when absent, so repeated calls leave a single entry.
        if (!containsId(post.likedList, user.userId)) post.likedList.add(user.userId);

        final ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Post originalPost = dataSnapshot.getValue(Post.class);

                // The check runs against the stored copy, so a like already saved by another call
                // is not added twice.
                if(originalPost != null && !containsId(originalPost.likedList, user.userId)) {

                    originalPost.likedList.add(user.userId);

                    // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own
                    // time when the record is written.
                    originalPost.likeDateTimeList.add(new Like(ServerValue.TIMESTAMP,user.userId));

                    // The local post takes the stored list, which may hold likes it did not have
                    // before.
                    post.likedList = originalPost.likedList;

                    postsRef().child(originalPost.postId).setValue(originalPost);

                    long timeNow  = System.currentTimeMillis();

                    UserForNotification u = new UserForNotification(user.userId,user.displayName,user.avatarUrl,null, ServerValue.TIMESTAMP);
                    // unlikePost passes the same type value, 3, when it removes this notification,
                    // so the two must stay equal.
                    NotificationService.notifyUser(timeNow, u, originalPost.postId, originalPost.authorId, 3, callback);

                }  else
                    if(callback != null)
                        callback.onComplete(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null)
                    callback.onComplete(false);
            }
        };
        fetchPost(post.postId, listener);
    }

    public void unlikePost(final Post post, final User user, final NotificationService.NotificationCallback callback){

        // Walking backward lets entries be removed by index without skipping the next one; every
        // copy of the user's id is removed.
        for (int i = post.likedList.size() - 1; i >= 0; i--)
            if (post.likedList.get(i).equals(user.userId)) {
                        post.likedList.remove(i);
                        // The flag is cleared only when the id was found in the local list.
                        post.setLikedByCurrentUser(false);
            }

        final DatabaseReference postsRef = FirebaseDatabase.getInstance().getReference().child("Post");

        final ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    Post originalPost = dataSnapshot.getValue(Post.class);
                    if (originalPost != null) {
                        boolean changed = false;
                        // Both the id list and the dated Like records are cleaned, and changed
                        // records whether either lost an entry.
                        for (int i = originalPost.likedList.size() - 1; i >= 0; i--)
                            if (originalPost.likedList.get(i).equals(user.userId)) {
                                originalPost.likedList.remove(i);
                                changed = true;
                            }
                        for (int i = originalPost.likeDateTimeList.size() - 1; i >= 0; i--) {
                            if (originalPost.likeDateTimeList.get(i).authorId.equals(user.userId)) {
                                originalPost.likeDateTimeList.remove(i);
                                changed = true;
                            }
                        }
                        // Nothing removed means nothing to write or notify, and the callback gets
                        // false.
                        if (changed) {
                            post.likedList = originalPost.likedList;
                            postsRef.child(originalPost.postId).setValue(originalPost);
                            // Removes the type 3 notification that likePost sent for this post's
                            // author.
                            NotificationService.removeNotification(originalPost.postId, originalPost.authorId, user.userId, null, 3, callback);
                        } else {
                            if (callback != null)
                                callback.onComplete(false);
                        }
                    } else {
                        if (callback != null)
                            callback.onComplete(false);
                    }
                } else {
                    if (callback != null)
                        callback.onComplete(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null)
                    callback.onComplete(false);
            }
        };
        fetchPost(post.postId, listener);
    }

}
