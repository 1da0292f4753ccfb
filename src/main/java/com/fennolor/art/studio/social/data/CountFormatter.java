/*
 * Static helpers for reading a numeric map entry, checking list membership, and turning large
 * counts into short labels ending in K, M, B or T.
 */
package com.fennolor.art.studio.social.data;

import java.util.List;
import java.util.Map;

public class CountFormatter {

    public static long getLong(Map<String, Object> map, String key) {
        if (map.containsKey(key) && map.get(key) != null) return (long) map.get(key);
        else return 0;
    }


    private static char[] suffixes = {'K', 'M', 'B', 'T'};

    /**
     * Pass suffix 0 on the first call. For example, 1234 gives 12, then 1.2, so the label is
     * "1.2K", while 5000 gives "5K".
     */
    public static String formatCount(double count, int suffix) {
        if (count < 1000) return "" + (int)count;
        double b = ((long)count) / 100;
        b = b / 10;
        if (b < 1000) {
            if (b%1==0)
                return ((long)b) + "" + suffixes[suffix];
            return b + "" + suffixes[suffix];
        }
        return formatCount(b,suffix+1);

    }

    public static boolean containsString(String mainString, List<String> searchingList) {
        for(String s: searchingList){
            if(mainString.equals(s)) return true;
        }
        return false;
    }
}
