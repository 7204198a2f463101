package com.fenmebex.kyy.alarmClock.bean;

/**
 * A recorded ring offered for deletion, by the name it is listed under.
 */
public class RecordDeleteItem {
    // 录音名
    private String ringName;

    public String getRingName() {
        return ringName;
    }
}
