/*
 * Marker event with no data; its type alone is the signal.
 */
package com.fenmebex.kyy.alarmClock.bean.Event;

/**
 * 摇一摇介绍关闭事件
 */
public class ShakeExplainCloseEvent {
    public ShakeExplainCloseEvent() {

    }
}
