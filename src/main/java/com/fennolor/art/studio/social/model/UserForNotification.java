/*
 * Records one user inside a notification, with a name, an avatar, a seen flag, a comment ID and
 * the time nested under "value" in dateTime. The five-argument constructor stores a timestamp map
 * there through setDateTime, the long overload stores a decimal string instead, and getDateTime
 * reads the entry back through CountFormatter.getLong.
 */
package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.social.data.CountFormatter;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class UserForNotification {
    public String userId;
    public String displayName;
    public String avatarUrl;

    public Map<String,Object> dateTime = new HashMap<>();
    public boolean seen;
    public String commentId;

    @Exclude
    public void setDateTime(long dateTime) {
        this.dateTime.put("value", "" + dateTime);
    }
    @Exclude
    public void setDateTime(Map<String,String> dateTime) {
        this.dateTime.put("value", dateTime);
    }
    @Exclude
    public long getDateTime() {
        return CountFormatter.getLong(this.dateTime, "value");
    }

    /**
     * Excluded, so the database still holds null; only callers of this getter see "Anonymous".
     */
    @Exclude
    public String getDisplayName() {
        if (displayName == null) {
            return "Anonymous";
        } else {
            return displayName;
        }
    }
    @Exclude
    public String getUserId() {
        return userId;
    }




    public UserForNotification() {
    }

    public UserForNotification(String userId, String displayName, String avatarUrl, String commentId, Map<String,String> dateTime) {
        this.userId = userId;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.commentId = commentId;
        setDateTime(dateTime);
    }
}
