package com.fenmebex.kyy.alarmClock.bean;

/**
 * A recorded ring offered for deletion: its file and the name it is listed under.
 */
public class RecordDeleteItem {
    // 录音文件地址
    private String ringUrl;
    // 录音名
    private String ringName;

    public RecordDeleteItem(String ringUrl, String ringName) {
        this.ringUrl = ringUrl;
        this.ringName = ringName;
    }

    public String getRingUrl() {
        return ringUrl;
    }

    public String getRingName() {
        return ringName;
    }
}
