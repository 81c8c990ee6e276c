/*
 * Builds small string maps for request params.
 */
package ir.tapsell.plus;

import java.util.HashMap;

/**
 * Map helpers.
 */
public class MapUtil {

    /**
     * A new map holding the two pairs.
     */
    public static HashMap<String, String> hashMapOf(String key1, String value1, String key2, String value2) {
        // A fresh mutable map on each call; if key1 equals key2, the second value wins and the map
        // holds one entry.
        HashMap<String, String> map = new HashMap<>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }
}
