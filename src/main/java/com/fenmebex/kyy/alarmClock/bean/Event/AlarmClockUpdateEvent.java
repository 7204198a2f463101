package com.fenmebex.kyy.alarmClock.bean.Event;

/**
 * 闹钟数据更新事件
 */
public class AlarmClockUpdateEvent {
}
