// Stand-in for the game's plug-in host (com.ct108.plugin): converts a result map for the listener.
package com.ct108.plugin;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Utils {

    /** A null map gives null; entries with a null value are left out. */
    public static Hashtable<String, String> ConvertToHashtable(HashMap<String, Object> map) {
        if (map == null) {
            return null;
        }
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                table.put(e.getKey(), e.getValue().toString());
            }
        }
        return table;
    }
}
