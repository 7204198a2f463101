/*
 * Carries an alarm clock with its list position; the position can be reassigned after
 * construction, while the alarm is fixed when the event is built.
 */
package com.fenmebex.kyy.alarmClock.bean.Event;

import com.fenmebex.kyy.alarmClock.bean.AlarmClock;

public class AlarmClockDeleteEvent {
    private int mPosition;
    private AlarmClock mAlarmClock;

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public AlarmClockDeleteEvent(int position, AlarmClock alarmClock) {
        mPosition = position;
        mAlarmClock = alarmClock;
    }

    public AlarmClock getAlarmClock() {
        return mAlarmClock;
    }
}
