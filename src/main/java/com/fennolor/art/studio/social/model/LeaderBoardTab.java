/*
 * Describes one leaderboard tab with a header, a description, a list of users and a type of
 * TYPE_LIKE or TYPE_FOLLOWER, with its time nested under "value" in a map. The selection flag is
 * excluded and exists only in memory.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class LeaderBoardTab {
    public static final int TYPE_LIKE = 1;
    public static final int TYPE_FOLLOWER = 2;

    private static final String VALUE = "value";
    public Map<String, Object> dateTime = new HashMap<>();
    public String header;
    public String description;
    public List<UserForLeaderBoard> list = new ArrayList<>();
    public int type;

    public LeaderBoardTab() {
    }

    public LeaderBoardTab(Map<String, String> dateTime, String header, String description, List<UserForLeaderBoard> list, int type) {
        this.dateTime.put(VALUE, dateTime);
        this.header = header;
        this.description = description;
        this.list = list;
        this.type = type;
    }

    @Exclude
    private boolean isSelected;

    @Exclude
    public boolean isSelectedTab() {
        return isSelected;
    }

    @Exclude
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Stores the number as a decimal string, so 1500 becomes "1500", replacing any map the
     * five-argument constructor put under the same key.
     */
    @Exclude
    public void setDateTime(long dateTime) {
        this.dateTime.put(VALUE, "" + dateTime);
    }
}
