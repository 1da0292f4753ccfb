/*
 * Models one notification for a post, whose listUser holds UserForNotification entries, each with
 * its own seen flag and comment ID. The helpers flatten that list into user IDs, unseen user IDs
 * or unseen comment IDs. The time sits under "value" in dateTime. It is set either as a decimal
 * string from a long or as a timestamp map, and it is read back through CountFormatter.getLong.
 */
package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.social.data.CountFormatter;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class Notification {
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_REPLY = 2;
    public static final int TYPE_LIKE = 3;
    public static final int TYPE_FOLLOW = 4;
    public static final int TYPE_SHARE = 5;


    public String notificationId;
    public int type;
    public String postId;
    public List<UserForNotification> listUser = new ArrayList<>();
    public Map<String, Object> dateTime = new HashMap<>();
    public boolean seen;

    public Notification() {
    }

    /**
     * The dateTime and listUser arguments are kept by reference, so a later setDateTime writes
     * into the caller's map.
     */
    public Notification(String notificationId, int type, String postId, List<UserForNotification> listUser, Map<String, Object> dateTime, boolean seen) {
        this.notificationId = notificationId;
        this.type = type;
        this.postId = postId;
        this.listUser = listUser;
        this.dateTime = dateTime;
        this.seen = seen;
    }

    @Exclude
    public void setDateTime(long dateTime) {
        this.dateTime.put("value", "" + dateTime);
    }

    @Exclude
    public void setDateTime(Map<String, String> dateTime) {
        this.dateTime.put("value", dateTime);
    }

    @Exclude
    public long getDateTime() {
        return CountFormatter.getLong(this.dateTime, "value");
    }

    @Exclude
    public static Map<String, Object> getDateTime(Map<String, String> timeStamp) {
        Map<String, Object> result = new HashMap<>();
        result.put("value", timeStamp);
        return result;
    }

    /**
     * Keeps the order and duplicates of listUser; for example, entries u1, u2, u1 give [u1, u2,
     * u1].
     */
    @Exclude
    public List<String> getListUserId() {
        List<String> list = new ArrayList<>();
        for (UserForNotification item : listUser) {
            list.add(item.userId);
        }
        return list;
    }

    @Exclude
    public List<String> getListUserIdNotSeen() {
        List<String> list = new ArrayList<>();
        for (UserForNotification item : listUser) {
            if (item.seen == false) {
                list.add(item.userId);
            }
        }
        return list;
    }

    /**
     * Returns null, not an empty list, unless the type is TYPE_COMMENT or TYPE_REPLY. For a
     * comment notification with entries (c1, unseen) and (c2, seen), it returns [c1].
     */
    @Exclude
    public List<String> getListCommentIdNotSeen() {
        if (type == TYPE_COMMENT || type == TYPE_REPLY) {
            List<String> list = new ArrayList<>();
            for (UserForNotification item : listUser) {
                if (item.seen == false) {
                    list.add(item.commentId);
                }
            }
            return list;
        }
        return null;
    }


}
