package com.fenmebex.kyy.alarmClock.bean.Event;

/**
 * 计时器动画开始事件
 */
public class TimerStartEvent {
}
