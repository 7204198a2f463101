/*
 * Marker event without fields; receivers react only to its type.
 */
package com.fenmebex.kyy.alarmClock.bean.Event;

/**
 * 计时器时间到了事件
 */
public class TimerOnTimeEvent {

    public TimerOnTimeEvent() {

    }

}
