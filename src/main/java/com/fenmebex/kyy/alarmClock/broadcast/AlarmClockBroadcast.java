package com.fenmebex.kyy.alarmClock.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenmebex.kyy.activity.sleep.AlarmClockOntimeActivity;
import com.fenmebex.kyy.alarmClock.bean.AlarmClock;
import com.fenmebex.kyy.alarmClock.db.AlarmClockOperate;
import com.fenmebex.kyy.alarmClock.util.MyUtil;

/**
 * 闹钟响铃广播
 * Reached by the schedule MyUtil sets (extra id, negative for a nap).
 */
public class AlarmClockBroadcast extends BroadcastReceiver {
    public static final String EXTRA_ALARM_CLOCK_ID = "alarm_clock_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(EXTRA_ALARM_CLOCK_ID, 0);
        // A nap rings the alarm it belongs to, found under the positive id.
        AlarmClock alarmClock = AlarmClockOperate.getInstance().getAlarmClock(Math.abs(id));
        if (alarmClock == null) {
            // Deleted since it was armed.
            return;
        }
        if (id < 0) {
            // 小睡结束: drop the nap notification
            MyUtil.cancelAlarmClock(context, id);
        } else if (!alarmClock.isOnOff()) {
            return;
        } else if (TextUtils.isEmpty(alarmClock.getWeeks())) {
            // 只响一次的闹钟响过后关闭
            alarmClock.setOnOff(false);
            AlarmClockOperate.getInstance().updateAlarmClock(alarmClock);
        } else {
            // 重复闹钟: arm the next ring
            MyUtil.startAlarmClock(context, alarmClock);
        }

        Intent ontimeIntent = new Intent(context, AlarmClockOntimeActivity.class);
        ontimeIntent.putExtra("alarm_clock", alarmClock);
        ontimeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(ontimeIntent);
    }
}
