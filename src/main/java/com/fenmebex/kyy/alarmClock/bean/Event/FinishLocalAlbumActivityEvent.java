/*
 * Marker event with no fields; receivers act on its type alone.
 */
package com.fenmebex.kyy.alarmClock.bean.Event;

/**
 * 结束本地相册activity事件
 */
public class FinishLocalAlbumActivityEvent {
    public FinishLocalAlbumActivityEvent() {
    }
}
