/*
 * Models a user profile as stored in the database, including follower and following ID lists,
 * follower timestamps and notifications. Login time is nested under "value" in lastLogin and read
 * back through CountFormatter.getLong. A highlight flag and a cached follow state are excluded and
 * kept only in memory.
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
public class User {
    /**
     * Matches the name of the lastLogin field, so it names that key in the database.
     */
    public static final String LAST_LOGIN_PROPERTY = "lastLogin";


    public String userId;
    public String displayName;
    public String email;
    public String avatarUrl;
    public String providerId;
    public Map<String,Object> lastLogin = new HashMap<>();
    public int gender;

    public int versionCode;
    public String versionName;

    public int reportStatus;
    public int postCount;
    public double viewer;
    public long birthday;
    public String avatarStorageName;

    public List<String> followingList = new ArrayList<>();
    public List<String> followerList = new ArrayList<>();
    public List<Follow> followerDateTimeList = new ArrayList<>();

    public List<Notification> notificationsList = new ArrayList<>();


    @Exclude
    public void setLoginTime(Map<String,String> dateTime) {
        this.lastLogin.put("value", dateTime);
    }

    @Exclude
    public long getLoginTime() {
        return CountFormatter.getLong(this.lastLogin, "value");
    }


    @Exclude
    private boolean mIsHighLight;
    @Exclude
    public boolean isHighLight() {
        return mIsHighLight;
    }
    @Exclude
    public void setHighLight(boolean isHighLight) {
        this.mIsHighLight = isHighLight;
    }



    @Exclude
    private int mIsFollowByCurrentUser; // 1: follow, 2: not follow, 0: unknow

    @Exclude
    public void followByCurrentUser(boolean isFollowByCurrentUser) {
        if (isFollowByCurrentUser)
            mIsFollowByCurrentUser = 1;
        else
            mIsFollowByCurrentUser = 2;
    }

    /**
     * Scans followerList only while the cached state is 0: a match caches 1 and returns true, and
     * no match caches 2 and returns false. After that, the cached answer is returned for any
     * userId until followByCurrentUser overwrites it. For example, a first call with "a" that
     * finds a match sets 1, and a later call with "b" still returns true.
     */
    @Exclude
    public boolean isFollowedByUser(String userId) {
        if (mIsFollowByCurrentUser == 0) {
            for (String item : followerList) {
                if (item.equals(userId)) {
                    mIsFollowByCurrentUser = 1;
                    return true;
                }
            }
            mIsFollowByCurrentUser = 2;
            return false;
        } else if (mIsFollowByCurrentUser == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Because the getters are excluded, the database still maps the public fields; a null
     * displayName shows as "Anonymous" here but stays null in storage.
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
    /**
     * Builds a multi-line text of the ID, email, provider, gender and version fields, printing
     * "null" for unset strings.
     */
    @Exclude
    public String getUserInfo() {

        return "UserId: " + this.userId +
                "\nEmail: " + this.email +
                "\nProvide: " + this.providerId +
                "\nGender: "+ this.gender +
                "\nVersion code: "+ this.versionCode +
                "\nVersionName: "+ this.versionName +
                "\n";
    }


    public User() {
    }

    public User(String userId, String displayName, String email, String avatarUrl, String providerId) {
        this.userId = userId;
        this.displayName = displayName;
        this.email = email;
        this.avatarUrl = avatarUrl;
        this.providerId = providerId;
    }
}
