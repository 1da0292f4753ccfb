/*
 * Holds one user's entry on a leaderboard tab, with totals of likes, followers and following, plus
 * an excluded cache of whether the current user follows this user.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;

@IgnoreExtraProperties
public class UserForLeaderBoard {
    public String userId;
    public String displayName;
    public String email;
    public String avatarUrl;
    public double likeTotal;
    public double followerTotal;
    public double followingTotal;
    public int gender;

    public UserForLeaderBoard() {
    }

    /**
     * The int totals widen to double; followingTotal is not set here and stays 0.0.
     */
    public UserForLeaderBoard(String userId, String displayName, String email, String avatarUrl, int likeTotal, int followerTotal, int gender) {
        this.displayName = displayName;
        this.userId = userId;
        this.email = email;
        this.avatarUrl = avatarUrl;
        this.likeTotal = likeTotal;
        this.followerTotal = followerTotal;
        this.gender = gender;
    }

    // A flag to determine if current user follows the user:
    @Exclude
    private int mIsFollowByCurrentUser;

    /**
     * Takes the viewer's following list and searches it for this entry's userId. The result is
     * cached as 1 or 2 and reused on later calls whatever list is passed, until
     * clearFollowByCurrentUser resets it to 0 or followByCurrentUser sets it.
     */
    @Exclude
    public boolean isFollowingByUser(List<String> followingList) {
        if (mIsFollowByCurrentUser == 0) {
            for (String item : followingList) {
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


    @Exclude
    public void followByCurrentUser(boolean isFollowByCurrentUser) {
        if (isFollowByCurrentUser)
            mIsFollowByCurrentUser = 1;
        else
            mIsFollowByCurrentUser = 2;
    }

    @Exclude
    public void clearFollowByCurrentUser() {
        mIsFollowByCurrentUser = 0;
    }


}
