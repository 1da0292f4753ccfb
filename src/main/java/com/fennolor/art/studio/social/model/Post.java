/*
 * Holds one image post with its caption, image path and storage name, author ID, time, a hide
 * flag, and lists of likes, liker IDs and comments that start empty. The author object and whether
 * the current user liked the post are excluded and exist only in memory.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class Post {
    public List<Like> likeDateTimeList = new ArrayList<>();
    public List<String> likedList = new ArrayList<>();
    public List<Comment> commentList = new ArrayList<>();
    public String caption;
    public String postId;
    public String authorId;
    public String imagePath;
    public String imageStorageName;

    public long dateTime;
    public boolean hide;

    @Exclude
    public User author;

    /**
     * Equals the name of the hide field, so code can refer to that database key through this
     * constant.
     */
    @Exclude
    public static final String HIDE_PROPERTY_NAME = "hide";

    // A flag to determine if current user likes the post:
    @Exclude
    private boolean mIsLikedByCurrentUser;
    @Exclude
    public boolean isLiked() {
        return mIsLikedByCurrentUser;
    }
    @Exclude
    public void setLikedByCurrentUser(boolean likedByCurrentUser) {
        mIsLikedByCurrentUser = likedByCurrentUser;
    }

    public Post() {
    }

    public Post(String postId, String authorId, String caption, String imagePath, long dateTime, String imageStorageName) {
        this.caption = caption;
        this.postId = postId;
        this.authorId = authorId;
        this.imagePath = imagePath;
        this.dateTime = dateTime;
        this.imageStorageName = imageStorageName;
    }
}
