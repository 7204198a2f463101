/*
 * Orders ring entries, each held as a string map, alphabetically by their "ring_name" value,
 * ignoring letter case.
 */
package com.fenmebex.kyy.alarmClock.util;

import java.util.Comparator;
import java.util.Map;

public class RingItemComparator implements Comparator<Map<String, String>> {

    public int compare(Map<String, String> cc1, Map<String, String> cc2) {
        // Both maps must hold a "ring_name" entry, because compareToIgnoreCase is called on the
        // value taken from the first map.
        return cc1.get("ring_name").compareToIgnoreCase(cc2.get("ring_name"));
    }
}
