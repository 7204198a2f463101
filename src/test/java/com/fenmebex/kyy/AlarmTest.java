/*
 * Drives the alarm clock feature end to end under Robolectric. Tests click through the screens,
 * hand each closed screen's result back by hand, and read the outcome from the shadow alarm and
 * notification managers and from the alarm store. The helpers open the activity a caller started
 * last and check its class, return a finished screen's result to its caller, tick repeat-day rows,
 * and press store to get the parceled alarm. The cases cover a quick sleep alarm; adding,
 * switching, editing and deleting an alarm; the repeat-day encodings; and ringing and napping for
 * once-only and repeating alarms.
 */
package com.fenmebex.kyy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TimePicker;

import com.fenmebex.kyy.activity.MainActivity;
import com.fenmebex.kyy.activity.sleep.AlarmClockAddActivity;
import com.fenmebex.kyy.activity.sleep.AlarmClockLabelActivity;
import com.fenmebex.kyy.activity.sleep.AlarmClockNapNotificationActivity;
import com.fenmebex.kyy.activity.sleep.AlarmClockOntimeActivity;
import com.fenmebex.kyy.activity.sleep.AlarmClockRingSelectActivity;
import com.fenmebex.kyy.activity.sleep.AlarmRepeatListActivity;
import com.fenmebex.kyy.activity.sleep.MyAlarmClockActivity;
import com.fenmebex.kyy.alarmClock.bean.AlarmClock;
import com.fenmebex.kyy.alarmClock.db.AlarmClockOperate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends ServerTestCase {
    /**
     * JUnit 4 builds a new instance for each test, so this holds the default zone as it was before
     * that test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Puts the zone back so a zone set inside one test cannot shift the hours that at and hhmm
        // read in later tests.
        TimeZone.setDefault(zone);
    }

    /**
     * The shadow keeps a record of each alarm that is set instead of arming it, so tests can read
     * trigger times and fire alarms by hand with fireAlarm.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Calendar.getInstance uses the current default zone, so its fields follow any zone the test
     * has set.
     */
    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Formats as zero-padded 24-hour text in the default zone, for example 6 h 5 min gives
     * "06:05", which matches the time labels on the screens.
     */
    private static String hhmm(long millis) {
        Calendar calendar = at(millis);
        return String.format(Locale.CHINA, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /** Opens the screen the caller started last. */
    private static <T extends Activity> T open(Activity caller, Class<T> screen) {
        // getNextStartedActivity takes the intent off the start queue, so each call checks the
        // next start in order and a start that was not expected fails the class-name check.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the activity with the same intent lets the screen read its extras, and setup
        // takes it through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the closed screen's result back to the screen that started it. */
    private static void answer(Activity caller, Activity callee) {
        // Robolectric does not send results between activities, so this delivers the callee's
        // result code and data to the caller. It must run after the callee has set its result, for
        // example after its back button.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Ticks the rows of AlarmRepeatListActivity (0 = 每周日 … 6 = 每周六) and goes back. */
    private static void chooseDays(Activity add, int... rows) {
        // Each row click toggles that day. With no rows given, the helper only opens and closes
        // the list, which returns the selection that was already there. getChildAt(row) needs all
        // seven rows to be laid out as children of the RecyclerView.
        click(add, R.id.rl_alarm_repeat);
        AlarmRepeatListActivity repeat = open(add, AlarmRepeatListActivity.class);
        RecyclerView list = repeat.findViewById(R.id.rv_repeat);
        for (int row : rows) {
            list.getChildAt(row).findViewById(R.id.rl_content).performClick();
        }
        click(repeat, R.id.btn_back);
        answer(add, repeat);
    }

    /** 存储 on the add screen, and the alarm it returns. */
    private static AlarmClock store(Activity add) {
        // The assertion makes sure RESULT_OK was set before the "alarm_clock" extra is read from
        // the result intent.
        click(add, R.id.r_title_1);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        return shadowOf(add).getResultIntent().getParcelableExtra("alarm_clock");
    }

    private static View row(MyAlarmClockActivity list, int index) {
        // Runs work posted to the main looper within 100 ms, so adapter updates and layout finish
        // before the child is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((RecyclerView) list.findViewById(R.id.rv_alarm_clock)).getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void quickAlarmFromTheSleepTabRingsSevenHoursLaterPastMidnight() {
        // A zone where it is now 22:xx, so 夜间安睡 (420 min) ends the next morning.
        long now = System.currentTimeMillis();
        // Epoch millis divided by 3600000 and taken mod 24 give the UTC hour, and an offset of (22
        // - utcHour + 24) % 24 hours makes the local hour 22. For example, utcHour 5 gives an
        // offset of 17 and 5 + 17 = 22, while utcHour 23 gives 23 and (23 + 23) % 24 = 22.
        int utcHour = (int) (now / 3600000 % 24);
        TimeZone.setDefault(new SimpleTimeZone((22 - utcHour + 24) % 24 * 3600000, "late"));
        // commit writes the value synchronously, so it is stored before MainActivity is created.
        context().getSharedPreferences("splash", Context.MODE_PRIVATE).edit().putBoolean("splash", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_main_menu_sleep);
        GridView grid = main.findViewById(R.id.gv_sleep_function);
        // Checking the count first means index 3 is the last tile.
        assertEquals(4, grid.getCount());
        grid.getChildAt(3).findViewById(R.id.rl_content).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button before the scheduled alarms are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        long trigger = scheduled.get(0).triggerAtTime;
        // Integer division cuts off the seconds, so the check allows 419 or 420 minutes around the
        // 420-minute span.
        long inMinutes = (trigger - now) / 60000;
        assertTrue(inMinutes + " min", inMinutes >= 419 && inMinutes <= 420);

        MyAlarmClockActivity list = open(main, MyAlarmClockActivity.class);
        View row = row(list, 0);
        // Compared through hhmm in the same late zone, so the label shows the morning time of the
        // next day.
        assertEquals(hhmm(trigger), text(row, R.id.tv_time));
        assertEquals("夜间安睡", text(row, R.id.tv_tag));
        assertEquals("只响一次", text(row, R.id.tv_repeat));
        assertTrue(((Switch) row.findViewById(R.id.sw_on_off)).isChecked());
    }

    @Test
    public void addSwitchEditAndDeleteAnAlarm() {
        // The controller is kept so the list can be paused and resumed around each returned
        // result, as happens when a started screen closes.
        ActivityController<MyAlarmClockActivity> controller = Robolectric.buildActivity(MyAlarmClockActivity.class).setup();
        MyAlarmClockActivity list = controller.get();
        assertTrue(list.findViewById(R.id.tv_empty).isShown());

        click(list, R.id.r_title_1);
        AlarmClockAddActivity add = open(list, AlarmClockAddActivity.class);
        TimePicker picker = add.findViewById(R.id.time_picker);
        picker.setHour(7);
        picker.setMinute(30);
        // Rows 1 to 5 are Monday to Friday in the numbering chooseDays uses.
        chooseDays(add, 1, 2, 3, 4, 5);
        click(add, R.id.rl_alarm_name);
        AlarmClockLabelActivity label = open(add, AlarmClockLabelActivity.class);
        // The label screen opens with "闹钟" already filled in.
        assertEquals("闹钟", text(label, R.id.et_label));
        type(label, R.id.et_label, "上班");
        click(label, R.id.btn_back);
        answer(add, label);
        // A double tap opens the ring list once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(add, R.id.rl_alarm_notice);
        click(add, R.id.rl_alarm_notice);
        Intent ringRequest = shadowOf(add).getNextStartedActivity();
        // No second start is queued, so the second tap did not open the ring list again.
        assertNull(shadowOf(add).peekNextStartedActivity());
        AlarmClockRingSelectActivity ring = Robolectric.buildActivity(AlarmClockRingSelectActivity.class, ringRequest).setup().get();
        ListView rings = ring.findViewById(R.id.lv_ring);
        // Picks the first ring, and the answer below carries it back, where it shows as "默认铃声".
        rings.performItemClick(rings.getChildAt(0), 0, 0);
        answer(add, ring);
        assertEquals("默认铃声", text(add, R.id.tv_alarm_notice));
        store(add);
        // The result reaches the list while it is paused, and the list then resumes, as when a
        // real screen returns.
        controller.pause();
        answer(list, add);
        controller.resume();

        View row = row(list, 0);
        assertEquals("07:30", text(row, R.id.tv_time));
        assertEquals("上班", text(row, R.id.tv_tag));
        assertEquals("工作日", text(row, R.id.tv_repeat));
        // Because only weekdays were chosen, the next trigger must fall on Monday to Friday at
        // 07:30.
        Calendar next = at(alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));
        int day = next.get(Calendar.DAY_OF_WEEK);
        assertTrue(day >= Calendar.MONDAY && day <= Calendar.FRIDAY);

        // Off cancels the schedule, on arms it again.
        Switch onOff = row.findViewById(R.id.sw_on_off);
        // Switching off must both drop the scheduled alarm and clear the stored flag.
        onOff.performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(AlarmClockOperate.getInstance().loadAlarmClocks().get(0).isOnOff());
        onOff.performClick();
        assertEquals(1, alarms().getScheduledAlarms().size());

        // Editing keeps the alarm's own time and ring, though new alarms would start elsewhere.
        context().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE).edit()
                .putInt("default_alarm_hour", 9).putString("ring_name", "别的铃声").commit();
        // The preferences above set a different default hour and ring name, so the checks below
        // show that edit mode loads the alarm's own values.
        row.findViewById(R.id.rl_content).performClick();
        add = open(list, AlarmClockAddActivity.class);
        // The "编辑闹钟" title marks edit mode, which opens when a row is clicked.
        assertEquals("编辑闹钟", text(add, R.id.tv_title));
        picker = add.findViewById(R.id.time_picker);
        assertEquals(7, picker.getHour());
        assertEquals(30, picker.getMinute());
        assertEquals("默认铃声", text(add, R.id.tv_alarm_notice));
        picker.setMinute(45);
        AlarmClock edited = store(add);
        controller.pause();
        answer(list, add);
        controller.resume();
        List<AlarmClock> stored = AlarmClockOperate.getInstance().loadAlarmClocks();
        // One stored row with the same id shows that the edit replaced the alarm and did not add a
        // second one.
        assertEquals(1, stored.size());
        assertEquals(edited.getId(), stored.get(0).getId());
        assertEquals("默认铃声", stored.get(0).getRingName());
        assertEquals("07:45", text(row(list, 0), R.id.tv_time));
        // Still one scheduled alarm, so the reschedule replaced the old one and it now triggers at
        // minute 45.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(45, at(alarms().peekNextScheduledAlarm().triggerAtTime).get(Calendar.MINUTE));

        // A long press offers to delete.
        row(list, 0).findViewById(R.id.rl_content).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the delete confirmation, which must clear the store, the
        // schedule and the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AlarmClockOperate.getInstance().loadAlarmClocks().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(list.findViewById(R.id.tv_empty).isShown());
    }

    @Test
    public void repeatDaysGiveTheirTextAndWeekCodes() {
        // Each case gives the rows to tick, the expected repeat text, the weeks code and the label
        // on the add screen. Row 0 (Sunday) maps to code 1 and row 1 (Monday) to 2, the same
        // numbering as Calendar.DAY_OF_WEEK. With no rows ticked, weeks is null and the repeat
        // text is "只响一次".
        Object[][] cases = {
                {new int[]{0, 1, 2, 3, 4, 5, 6}, "每天", "2,3,4,5,6,7,1", "周日周一周二周三周四周五周六"},
                {new int[]{1, 2, 3, 4, 5}, "工作日", "2,3,4,5,6", "周一周二周三周四周五"},
                {new int[]{0, 6}, "周末", "7,1", "周日周六"},
                {new int[]{3, 0}, "周三,周日", "4,1,", "周日周三"},
                {new int[]{}, "只响一次", null, "永不"},
        };
        for (Object[] c : cases) {
            // A fresh add screen for each case, built without an alarm extra, so each case starts
            // as a new alarm.
            AlarmClockAddActivity add = Robolectric.buildActivity(AlarmClockAddActivity.class).setup().get();
            chooseDays(add, (int[]) c[0]);
            AlarmClock alarm = store(add);
            assertEquals(c[1], alarm.getRepeat());
            assertEquals(c[2], alarm.getWeeks());
            assertEquals(c[3], text(add, R.id.tv_alarm_repeat));
        }

        // Editing shows the stored days and ticks them in the list again.
        AlarmClock alarm = new AlarmClock();
        // The edit screen shows the stored codes in their stored order as "周三周日".
        alarm.setWeeks("4,1,");
        AlarmClockAddActivity edit = Robolectric.buildActivity(AlarmClockAddActivity.class,
                new Intent(context(), AlarmClockAddActivity.class).putExtra("alarm_clock", alarm)).setup().get();
        assertEquals("周三周日", text(edit, R.id.tv_alarm_repeat));
        // With no clicks, the list returns the days it ticked from the alarm, and the label is
        // rebuilt in list order as "周日周三" while the weeks code stays the same.
        chooseDays(edit);
        assertEquals("周日周三", text(edit, R.id.tv_alarm_repeat));
        assertEquals("4,1,", store(edit).getWeeks());
    }

    @Test
    public void alarmRingsAtItsTimeAndTheNapNotificationCancelsTheNap() {
        AlarmClock alarm = new AlarmClock();
        alarm.setHour(6);
        alarm.setMinute(5);
        alarm.setTag("起床");
        alarm.setOnOff(true);
        // Saving an alarm that is switched on schedules it, as the next lines check.
        AlarmClockOperate.getInstance().saveAlarmClock(alarm);
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms().peekNextScheduledAlarm();
        assertEquals("06:05", hhmm(scheduled.triggerAtTime));

        // Fires the pending intent. The ringing screen is started from the application context, so
        // it is read from the application's start queue.
        alarms().fireAlarm(scheduled);
        shadowOf(Looper.getMainLooper()).idle();
        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmClockOntimeActivity.class.getName(), ringing.getComponent().getClassName());
        // Once-only: it rang, so it is off and not armed again.
        assertFalse(AlarmClockOperate.getInstance().getAlarmClock(alarm.getId()).isOnOff());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        AlarmClockOntimeActivity screen = Robolectric.buildActivity(AlarmClockOntimeActivity.class, ringing).setup().get();
        assertEquals("06:05", text(screen, R.id.tv_time));
        assertEquals("起床", text(screen, R.id.tv_tag));
        // Back does not close the ringing screen, and only a nap or other control finishes it.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // Taken just before the nap, so the nap trigger must fall between 10 and 11 minutes later.
        long now = System.currentTimeMillis();
        click(screen, R.id.tv_nap);
        assertTrue(screen.isFinishing());
        long napIn = alarms().peekNextScheduledAlarm().triggerAtTime - now;
        assertTrue(napIn >= 10 * 60000 && napIn < 11 * 60000);
        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());

        // Tapping the notification calls the nap off.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // Building the screen from the notification's saved intent runs its setup, which must
        // finish it, cancel the nap alarm and clear the notification.
        AlarmClockNapNotificationActivity cancel = Robolectric.buildActivity(AlarmClockNapNotificationActivity.class, tap).setup().get();
        assertTrue(cancel.isFinishing());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void aRepeatingAlarmIsArmedAgainAfterRingingAndANapRingsItAgain() {
        AlarmClock alarm = new AlarmClock();
        alarm.setHour(6);
        // Codes 2 to 6 are Monday to Friday.
        alarm.setWeeks("2,3,4,5,6");
        alarm.setOnOff(true);
        AlarmClockOperate.getInstance().saveAlarmClock(alarm);
        ShadowAlarmManager.ScheduledAlarm first = alarms().peekNextScheduledAlarm();
        alarms().fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();
        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A repeating alarm stays on after it rings and is armed again for a weekday.
        assertTrue(AlarmClockOperate.getInstance().getAlarmClock(alarm.getId()).isOnOff());
        assertEquals(1, alarms().getScheduledAlarms().size());
        int day = at(alarms().peekNextScheduledAlarm().triggerAtTime).get(Calendar.DAY_OF_WEEK);
        assertTrue(day >= Calendar.MONDAY && day <= Calendar.FRIDAY);

        AlarmClockOntimeActivity screen = Robolectric.buildActivity(AlarmClockOntimeActivity.class, ringing).setup().get();
        click(screen, R.id.tv_nap);
        // Two alarms are scheduled: the re-armed weekday alarm and the nap.
        assertEquals(2, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm nap = null;
        for (ShadowAlarmManager.ScheduledAlarm armed : alarms().getScheduledAlarms()) {
            // The nap is the one whose saved intent carries a negative "alarm_clock_id". A missing
            // extra reads as 0, so it is not chosen.
            if (shadowOf(armed.operation).getSavedIntent().getIntExtra("alarm_clock_id", 0) < 0) {
                nap = armed;
            }
        }
        alarms().fireAlarm(nap);
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmClockOntimeActivity.class.getName(), again.getComponent().getClassName());
        // The nap ringing leaves no notification and only the weekday alarm armed.
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}
