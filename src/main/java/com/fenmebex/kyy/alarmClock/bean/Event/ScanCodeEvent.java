/*
 * Carries one image URL string, fixed by the constructor and only readable afterward.
 */
package com.fenmebex.kyy.alarmClock.bean.Event;

/**
 * 二维码图片事件类
 */
public class ScanCodeEvent {
    private String mImageUrl;

    public String getImageUrl() {
        return mImageUrl;
    }

    public ScanCodeEvent(String url) {
        mImageUrl = url;
    }
}
