/*
 * Records one like by an author, with its time in a map under "value". The constructor and the
 * static getDateTime both build that map from a timestamp map, and the excluded getDateTime turns
 * it back into a long through CountFormatter.getLong. Because that getter is excluded, the
 * database reads and writes the public dateTime map itself.
 */
package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.social.data.CountFormatter;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Like {
    private static final String DATETIME_VALUE = "value";
    public String authorId;
    public Map<String, Object> dateTime = new HashMap<>();

    @Exclude
    public long getDateTime() {
        return CountFormatter.getLong(dateTime, DATETIME_VALUE);
    }


    @Exclude
    public static Map<String, Object> getDateTime(Map<String, String> timeStamp) {
        Map<String, Object> result = new HashMap<>();
        result.put(DATETIME_VALUE, timeStamp);
        return result;
    }

    public Like() {
    }

    public Like(Map<String, String> dateTime, String authorId) {
        this.dateTime.put(DATETIME_VALUE, dateTime);
        this.authorId = authorId;
    }
}
