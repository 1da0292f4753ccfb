/*
 * Holds one comment with public fields and a no-arg constructor that the Firebase Realtime
 * Database mapper fills by name, plus excluded members that live only in memory.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class Comment {
    public String content;
    public long dateTime;
    public String authorId;
    public List<String> userLiked = new ArrayList<>();
    public String commentId;

    /**
     * Excluded from the database, so the author object must be set in memory after a comment is
     * read.
     */
    @Exclude
    public User author;

    @Exclude
    private boolean highlight;
    @Exclude
    public boolean isHighlight() {
        return highlight;
    }
    @Exclude
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public Comment() {
    }

    public Comment(String commentId, String content, long dateTime, String authorId) {
        this.commentId = commentId;
        this.content = content;
        this.dateTime = dateTime;
        this.authorId = authorId;
    }
}
