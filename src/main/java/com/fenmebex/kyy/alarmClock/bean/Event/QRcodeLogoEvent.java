/*
 * Carries a single logo path string, set once when the event is built and only read after.
 */
package com.fenmebex.kyy.alarmClock.bean.Event;

public class QRcodeLogoEvent {
    private String mLogoPath;

    public QRcodeLogoEvent(String logoPath) {
        mLogoPath = logoPath;
    }

    public String getLogoPath() {
        return mLogoPath;
    }
}
