/*
 * Records one follow by an author, with its time kept in a map under the key "value" so the
 * database stores whatever map is passed in. The excluded getDateTime reads that entry back as a
 * long through CountFormatter.getLong, and the static getDateTime builds the same one-entry shape
 * from a timestamp map.
 */
package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.social.data.CountFormatter;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Follow {
    private static final String DATETIME_VALUE = "value";
    public String authorId;
    public Map<String, Object> dateTime = new HashMap<>();

    @Exclude
    public long getDateTime() {
        return CountFormatter.getLong(dateTime, DATETIME_VALUE);
    }

    @Exclude
    public static Map<String, Object> getDateTime(Map<String, String> timestamp) {
        Map<String, Object> result = new HashMap<>();
        result.put(DATETIME_VALUE, timestamp);
        return result;
    }

    public Follow() {
    }

    public Follow(Map<String, String> dateTime, String authorId) {
        this.dateTime.put(DATETIME_VALUE, dateTime);
        this.authorId = authorId;
    }
}
