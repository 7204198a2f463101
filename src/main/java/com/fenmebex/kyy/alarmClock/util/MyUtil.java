package com.fenmebex.kyy.alarmClock.util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.fenmebex.kyy.activity.sleep.AlarmClockNapNotificationActivity;
import com.fenmebex.kyy.alarmClock.bean.AlarmClock;
import com.fenmebex.kyy.alarmClock.broadcast.AlarmClockBroadcast;

import java.util.Calendar;
import java.util.Locale;

/**
 * 闹钟工具
 * Alarms are armed on AlarmManager with a PendingIntent to AlarmClockBroadcast whose request code
 * is the alarm id; a nap (小睡) uses the negated id, and its notification carries that id too.
 */
public class MyUtil {
    // 小睡间隔(分钟)
    public static final int NAP_INTERVAL_MINUTES = 10;

    private static final String NAP_CHANNEL_ID = "alarm_clock_nap";

    // 上次点击时间
    private static long lastClickTime;

    /**
     * True when called again within half a second of the previous call.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Arms the alarm for its next ring, replacing any earlier schedule under the same id.
     */
    public static void startAlarmClock(Context context, AlarmClock alarmClock) {
        setAlarm(context, alarmClock.getId(), nextAlarmTime(alarmClock.getHour(),
                alarmClock.getMinute(), alarmClock.getWeeks(), System.currentTimeMillis()));
    }

    /**
     * 小睡: arms the alarm again NAP_INTERVAL_MINUTES from now under the negated id, and posts a
     * notification whose tap opens AlarmClockNapNotificationActivity to cancel the nap.
     */
    public static void startAlarmClockNap(Context context, AlarmClock alarmClock) {
        int napId = -alarmClock.getId();
        long triggerAt = System.currentTimeMillis() + NAP_INTERVAL_MINUTES * 60 * 1000L;
        setAlarm(context, napId, triggerAt);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NAP_CHANNEL_ID, "小睡",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, AlarmClockNapNotificationActivity.class);
        intent.putExtra("alarm_clock", alarmClock);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, napId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(triggerAt);
        String tag = TextUtils.isEmpty(alarmClock.getTag()) ? "闹钟" : alarmClock.getTag();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NAP_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(tag + " 小睡中")
                .setContentText(String.format(Locale.CHINA, "%02d:%02d 再响，点击取消小睡",
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setAutoCancel(true);
        manager.notify(napId, builder.build());
    }

    /**
     * Cancels the schedule under this id (negative = a nap) and its nap notification, if any.
     */
    public static void cancelAlarmClock(Context context, int alarmId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId,
                alarmIntent(context, alarmId), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        if (alarmId < 0) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(alarmId);
        }
    }

    /**
     * Next time, after now, at hour:minute (seconds 0) on one of the week days in weeks (comma list
     * of Calendar.DAY_OF_WEEK codes, 1 = 周日 to 7 = 周六, may end with ","). With no weeks the alarm
     * rings once: today if that time is still ahead, otherwise tomorrow.
     */
    private static long nextAlarmTime(int hour, int minute, String weeks, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Today plus the next seven days covers every week day once after now.
        for (int i = 0; i < 8; i++) {
            if (calendar.getTimeInMillis() > now && (TextUtils.isEmpty(weeks)
                    || ("," + weeks + ",").contains("," + calendar.get(Calendar.DAY_OF_WEEK) + ","))) {
                break;
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    private static void setAlarm(Context context, int alarmId, long triggerAtMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId,
                alarmIntent(context, alarmId), PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    // Only the id travels with the alarm; the receiver reads the rest from the store.
    private static Intent alarmIntent(Context context, int alarmId) {
        Intent intent = new Intent(context, AlarmClockBroadcast.class);
        intent.putExtra(AlarmClockBroadcast.EXTRA_ALARM_CLOCK_ID, alarmId);
        return intent;
    }
}
