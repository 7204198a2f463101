/*
 * Cancels the nap alarm tied to the alarm passed as "alarm_clock", using its negated id, then
 * finishes at once.
 */
package com.fenmebex.kyy.activity.sleep;

import android.os.Bundle;

import com.fenmebex.kyy.alarmClock.bean.AlarmClock;
import com.fenmebex.kyy.alarmClock.util.MyUtil;

public class AlarmClockNapNotificationActivity extends BaseActivitySimple {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the "alarm_clock" extra; without it mAlarmClock is null and getId fails.
        AlarmClock mAlarmClock = getIntent().getParcelableExtra("alarm_clock");
        // 以负 ID 取消闹钟
        MyUtil.cancelAlarmClock(this, -mAlarmClock.getId());
        finish();
    }
}
