/*
 * Orders record-delete items alphabetically by ring name, ignoring letter case, for sorting lists
 * of records.
 */
package com.fenmebex.kyy.alarmClock.util;

import com.fenmebex.kyy.alarmClock.bean.RecordDeleteItem;

import java.util.Comparator;

public class RecordItemDeleteComparator implements
        Comparator<RecordDeleteItem> {
    public int compare(RecordDeleteItem cc1, RecordDeleteItem cc2) {
        return cc1.getRingName().compareToIgnoreCase(cc2.getRingName());
    }
}
