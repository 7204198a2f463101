/*
 * Drives the Data tab end to end. Helpers write synthetic mattress records into the local store in
 * the same hex form the app stores, and sync() uploads them through UserInfo. MainActivity is then
 * built, and its day, week and month fragments are read back through their text views, chart
 * entries and the calendar's private fields. Each test except the logged-out one logs in a fresh
 * user first, so the server holds only that test's nights. Most tests write and sync records
 * before the activity opens. The account-switch test instead syncs while the screen is stopped and
 * relies on restarting it to reload.
 */
package com.fenmebex.kyy;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenmebex.kyy.Ble.Crc8;
import com.fenmebex.kyy.activity.MainActivity;
import com.fenmebex.kyy.activity.data.LastDayViewFragment;
import com.fenmebex.kyy.activity.data.MonthViewFragment;
import com.fenmebex.kyy.activity.data.WeekViewFragment;
import com.fenmebex.kyy.activity.mine.LoginActivity;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.circleprogress.CircleProgress;
import com.fenmebex.kyy.fragment.DataFragment;
import com.fenmebex.kyy.greenDaoBean.BLEData;
import com.fenmebex.kyy.greenDaoHelper.DaoManager;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.haibin.calendarview.CalendarView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Data tab (day, week and month reports, a family member's data) on records synced from the mattress store. A night written as runs of
 * minutes, e.g. "30s 210d 5o 145d 30l": s restless, d still, l slightly moving, o out of bed.
 * By the server's rules GOOD (23:00-06:00: 36 min sober, 354 deep, 30 light) scores 94, SHORT (2 h) 50.
 */
public class DataReportTest extends ServerTestCase {

    /**
     * GOOD is 30 + 210 + 5 + 145 + 30 = 420 minutes, so a start at 23:00 ends at 06:00. SHORT is
     * 30 + 60 + 30 = 120 minutes.
     */
    private static final String GOOD = "30s 210d 5o 145d 30l", SHORT = "30s 60d 30l";

    // ---- records, as BleManager stores them and UserInfo uploads them ----

    private static void frame(String cmd, LocalDateTime t, int... values) {
        // The hex text starts with the command ("f4" for body frames, "f2" for environment
        // frames), then adds one two-digit byte per value.
        StringBuilder hex = new StringBuilder(cmd);
        for (int v : values) hex.append(String.format("%02x", v));
        // The timestamp follows as six bytes: the year minus 2000, month, day, hour, minute, and
        // seconds fixed at 0.
        for (int v : new int[]{t.getYear() - 2000, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), 0})
            hex.append(String.format("%02x", v));
        while (hex.length() < 24) hex.append("00");
        // The payload is first padded with "00" to at least 24 hex digits. A body frame is 2 + 8 +
        // 12 = 22 digits and gets one pad, and an environment frame is 2 + 6 + 12 = 20 and gets
        // two. The checksum is taken over that padded text, and parsing then reformatting it
        // always yields two lowercase digits.
        String crc = String.format("%02x", Integer.parseInt(Crc8.GetCRC8(hex.toString()), 16));
        // The payload and checksum are wrapped between "a5" and "5a" and stored with a null id and
        // an empty second field.
        DaoManager.getInstance().insertBleData(new BLEData(null, "a5" + hex + crc + "5a", ""));
    }

    /** Body frames a minute apart from start (out of bed just before and after), and environment
     *  frames every 30 min: 20 ℃ + the hour's index, humidity 60 − index, 35 dB. */
    private static void night(LocalDateTime start, String runs) {
        // An all-zero body frame one minute before the start shows the bed empty when the night
        // begins.
        frame("f4", start.minusMinutes(1), 0, 0, 0, 0);
        // i counts minutes across all runs. It is the offset of the next body frame, and after the
        // loop it is the night's total length.
        int i = 0;
        for (String run : runs.split(" ")) {
            // Each run is a count followed by one class letter, e.g. "210d" gives n = 210 and c =
            // 'd'.
            int n = Integer.parseInt(run.substring(0, run.length() - 1));
            char c = run.charAt(run.length() - 1);
            for (int k = 0; k < n; k++, i++) {
                // last is true on every other minute, counting back from the run's final minute,
                // and the final minute is always one of them.
                boolean last = (n - 1 - k) % 2 == 0;
                // Out of bed gives 0. Still minutes, and the 'last' minutes of any other run, give
                // 300; the rest give 500 for restless and 330 for slightly moving. Example: "3s"
                // yields 300, 500, 300, so a restless run alternates with the still value and ends
                // on it.
                int v = c == 'o' ? 0 : c == 'd' || last ? 300 : c == 's' ? 500 : 330;
                // The value is split into a high and a low byte, e.g. 300 = 1 × 256 + 44 gives the
                // bytes 1 and 44.
                frame("f4", start.plusMinutes(i), v >> 8, v & 255, 0, 0);
            }
        }
        // A zero frame at start + i, right after the last minute, shows the bed empty again at the
        // end.
        frame("f4", start.plusMinutes(i), 0, 0, 0, 0);
        // One environment frame is written for every 30 minutes, and m / 60 is the hour index. For
        // GOOD the 14 frames give 20..26 ℃ and 60..54 % in pairs, which average 23 ℃ and 57 %.
        for (int m = 0; m < i; m += 30) frame("f2", start.plusMinutes(m), 20 + m / 60, 60 - m / 60, 35);
    }

    private static void sync() {
        // Starts uploading the stored rows, then blocks until the store is empty; the tests take
        // an empty store to mean the upload went through.
        UserInfo.sharedUserInfo().synchronousData(false);
        waitFor(() -> DaoManager.getInstance().searchAllBleData().isEmpty());
    }

    // ---- screens ----

    private MainActivity open() {
        return screen().get();
    }

    private ActivityController<MainActivity> screen() {
        // The "splash" preference is set to false before the activity is built; commit() writes it
        // synchronously, so the value is in place during setup().
        context().getSharedPreferences("splash", Context.MODE_PRIVATE).edit().putBoolean("splash", false).commit();
        // setup() takes the activity through create, start and resume, so its fragments exist when
        // this returns. Tests that pause or restart the screen keep this controller instead of
        // calling open().
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static <T extends Fragment> T page(MainActivity a, Class<T> type) {
        // Only top-level fragments and their direct children are searched. The first instance of
        // type is returned; deeper nesting or no match gives null.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment child : f.getChildFragmentManager().getFragments()) if (type.isInstance(child)) return type.cast(child);
        }
        return null;
    }

    private static void tab(MainActivity a, int position) {
        // DataFragment must already be attached. The TabLayout's first child holds one view per
        // tab, and these tests use positions 0, 1 and 2 for the day, week and month pages.
        View tabs = page(a, DataFragment.class).getView().findViewById(R.id.Data_TabLayout);
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(position).performClick();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    /** Waits for the answers to come in until actual gives want. */
    private static void expect(String want, Supplier<Object> actual) {
        // The fragments fill in from network replies after a click or an opening, so the text is
        // polled until it matches. If waitFor gives up with an AssertionError, the assertEquals
        // rerun reports the wanted value and the last actual one instead of a bare timeout.
        try {
            waitFor(() -> want.equals(String.valueOf(actual.get())));
        } catch (AssertionError e) {
            assertEquals(want, String.valueOf(actual.get()));
        }
    }

    private static void expect(String want, Fragment f, int id) {
        expect(want, () -> text(f, id));
    }

    /** The y values of one data set of a chart; null when the chart has no data. */
    private static List<Integer> ys(Fragment f, int chart, int set) {
        // The cast is unchecked, so the id must name an MPAndroidChart chart; an index past the
        // chart's data sets throws.
        ChartData<?> data = (ChartData<?>) ((Chart<?>) f.getView().findViewById(chart)).getData();
        if (data == null) return null;
        List<Integer> out = new ArrayList<>();
        // Each y is rounded to an int, so float chart values compare as whole numbers, e.g. a
        // score of 94.0 reads 94.
        for (Entry e : data.getDataSets().get(set).getEntries()) out.add(Math.round(e.getY()));
        return out;
    }

    /** The heading that stands over a chart. */
    private static String heading(Fragment f, int chart) {
        View v = f.getView().findViewById(chart);
        ViewGroup parent = (ViewGroup) v.getParent();
        // Takes the sibling just before the chart in the same parent. A chart that is its parent's
        // first child would give index -1 and fail.
        return ((TextView) parent.getChildAt(parent.indexOfChild(v) - 1)).getText().toString();
    }

    private static float ring(Fragment f, int id) {
        // The tests compare this value with fractions such as 354 / 420 for deep sleep or 0.94 for
        // a score.
        return ((CircleProgress) f.getView().findViewById(id)).getValue();
    }

    /** Sets the picker's wheels (year, month[, day]) and presses 确定. */
    private static void pick(int... values) {
        // Wheels are filled in the pre-order of the latest dialog's view tree. values must hold at
        // least one number per wheel: three for the day and week pickers, two for the month
        // picker.
        List<View> views = views(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int w = 0;
        for (View v : views) if (v instanceof NumberPicker) ((NumberPicker) v).setValue(values[w++]);
        tap(views, "确定");
    }

    private static void tap(List<View> views, String label) {
        // The first TextView in pre-order whose text equals label is clicked. If there is none, an
        // AssertionError naming the label is thrown.
        for (View v : views)
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
                v.performClick();
                return;
            }
        throw new AssertionError("no " + label);
    }

    private static List<String> items(Dialog popup) {
        List<String> out = new ArrayList<>();
        // A null dialog gives an empty list, which lets expect() poll before the member popup
        // appears. Only clickable TextViews count, so the popup's entries read in order, e.g. "[我,
        // 妈妈]".
        if (popup != null)
            for (View v : views(popup.getWindow().getDecorView()))
                if (v instanceof TextView && v.isClickable()) out.add(((TextView) v).getText().toString());
        return out;
    }

    private static List<View> views(View v) {
        List<View> out = new ArrayList<>();
        // Depth-first pre-order: the view itself, then each child's subtree in child order.
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The month the calendar shows and its marks (day = colour), read from the stand-in. */
    private static String calendar(Fragment f) {
        CalendarView c = f.getView().findViewById(R.id.calendarView);
        // The private "schemes" map is copied into a TreeMap so its yyyyMMdd keys come out in date
        // order, e.g. "20210101" before "20210104".
        Map<String, com.haibin.calendarview.Calendar> marks = new TreeMap<>(DataReportTest.<Map<String, com.haibin.calendarview.Calendar>>field(c, "schemes"));
        // The result is year-month without zero padding, then " key=colour" for each mark, with
        // the colour as a signed decimal int. A month without marks is just e.g. "2021-1".
        StringBuilder out = new StringBuilder(field(c, "year") + "-" + field(c, "month"));
        marks.forEach((k, v) -> out.append(" ").append(k).append("=").append(v.getSchemeColor()));
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            // getDeclaredField sees only fields declared on the object's own class, not inherited
            // ones. Reflection failures are rethrown unchecked, so callers need no throws clause.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static String ymd(LocalDate d) {
        // Same form as tv_current_date, e.g. 2024/03/07.
        return String.format("%d/%02d/%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    // ---- reports ----

    @Test
    public void dayReportOfLastNightAndNap() {
        // GOOD runs from 23:00 yesterday to 06:00 today, a 40 min nap starts at 13:00 today, and
        // SHORT starts at 23:00 four days ago and ends three days ago. The page opens on today's
        // date, showing the night that ended this morning.
        logInNewUser();
        LocalDate today = LocalDate.now();
        night(today.minusDays(1).atTime(23, 0), GOOD);
        night(today.atTime(13, 0), "10s 20d 10l");
        night(today.minusDays(4).atTime(23, 0), SHORT);
        sync();
        MainActivity a = open();
        LastDayViewFragment day = page(a, LastDayViewFragment.class);

        // Waits because the page loads the score after opening; 94 is the server's score for GOOD.
        expect("94", day, R.id.tv_sleep_score_value);
        assertEquals("睡眠质量很好，深睡充足，请继续保持规律作息。", text(day, R.id.tv_sleep_summary));
        assertEquals("夜间安睡(23:00-06:00)", text(day, R.id.tv_night_sleep_chart_tip));
        // Sleep starts at 23:30, after the 30 restless minutes. The duration 7h0min spans all 420
        // minutes, and the single 5-minute out-of-bed run shows as 1次.
        assertEquals("23:30 06:00 7h0min 1次", text(day, R.id.tv_sleep_time) + " " + text(day, R.id.tv_get_up_time)
                + " " + text(day, R.id.tv_sleep_duration) + " " + text(day, R.id.tv_sleep_move_times));
        // 354 deep minutes read 5h54min, 30 light read 0h30min and 36 sober read 0h36min.
        assertEquals("5h54min 0h30min 0h36min", text(day, R.id.tv_deep_sleep_circle_progress_bar) + " "
                + text(day, R.id.tv_light_sleep_circle_progress_bar) + " " + text(day, R.id.tv_awake_sleep_circle_progress_bar));
        // The deep ring is deep minutes over the 420-minute night, 354 / 420 ≈ 0.843.
        assertEquals(354 / 420f, ring(day, R.id.cp_deep_sleep_circle_progress_bar), 0.001);
        // one bar a minute, each minute in exactly one class, from the first minute on
        List<Integer> sober = ys(day, R.id.nightSleepChart, 0), deep = ys(day, R.id.nightSleepChart, 1),
                light = ys(day, R.id.nightSleepChart, 2);
        // Three data sets (sober, deep, light) share the x axis, each with one entry per minute of
        // the 420.
        assertEquals(420, sober.size());
        for (int i = 0; i < 420; i++) assertEquals(100, sober.get(i) + deep.get(i) + light.get(i));
        // Minute 0 is in the restless run, 30 in the first still run, 240 in the out-of-bed run
        // (30 + 210 = 240), and 419 in the closing light run.
        assertEquals("100 100 100 100", sober.get(0) + " " + deep.get(30) + " " + sober.get(240) + " " + light.get(419));
        assertEquals("高效午休（13:00-13:40）", text(day, R.id.tv_noon_sleep_chart_tip));
        // The 10 + 20 + 10 nap minutes give 40 bars.
        assertEquals(40, ys(day, R.id.noonBreakSleepChart, 0).size());
        // Noise is the constant 35. The humidity and temperature extremes come from the 14
        // environment frames: 60..54 % and 20..26 ℃.
        assertEquals("35db 安静 60% 54% 26℃ 20℃", text(day, R.id.tv_noise_value) + " " + text(day, R.id.tv_noise_environment_value)
                + " " + text(day, R.id.tv_environment_humidity_highest_value) + " " + text(day, R.id.tv_environment_humidity_lowest_value)
                + " " + text(day, R.id.tv_environment_temperature_highest_value) + " " + text(day, R.id.tv_environment_temperature_lowest_value));
        // every hour is drawn, the last one too
        assertEquals("[20, 21, 22, 23, 24, 25, 26]", String.valueOf(ys(day, R.id.TemperatureLineChart, 0)));
        // Seven points for hour indexes 0 to 6, one value each.
        assertEquals("[60, 59, 58, 57, 56, 55, 54]", String.valueOf(ys(day, R.id.HumidityLineChart, 0)));

        // the day before holds no record: the view clears
        click(day, R.id.iv_lastDay);
        // No night ends on this date, because nothing was written for the night starting two days
        // ago.
        assertEquals(ymd(today.minusDays(1)), text(day, R.id.tv_current_date));
        expect("0次", day, R.id.tv_sleep_move_times);
        assertEquals("0", text(day, R.id.tv_sleep_score_value));
        // The chart is reset to null data here, not to empty data sets.
        assertNull(ys(day, R.id.nightSleepChart, 0));

        click(day, R.id.iv_nextDay);
        expect("1次", day, R.id.tv_sleep_move_times);
        assertEquals("94", text(day, R.id.tv_sleep_score_value));

        click(day, R.id.tv_current_date);
        LocalDate other = today.minusDays(3);
        // Today minus three is the wake-up date of SHORT, which started at 23:00 four days ago.
        pick(other.getYear(), other.getMonthValue(), other.getDayOfMonth());
        assertEquals(ymd(other), text(day, R.id.tv_current_date));
        expect("50", day, R.id.tv_sleep_score_value);
        // There is no nap that day, so the tip loses its time range.
        assertEquals("高效午休", text(day, R.id.tv_noon_sleep_chart_tip));
    }

    @Test
    public void weekReportComparedWithLastWeek() {
        // GOOD ends today, and SHORT, starting at 23:00 eight days ago, ends exactly seven days
        // earlier, so each of the two ISO weeks holds one night.
        logInNewUser();
        LocalDate today = LocalDate.now();
        night(today.minusDays(1).atTime(23, 0), GOOD);
        night(today.minusDays(8).atTime(23, 0), SHORT);
        sync();
        MainActivity a = open();
        tab(a, 1);
        WeekViewFragment week = page(a, WeekViewFragment.class);
        // Labels use the ISO week-based year and week number, e.g. "2020年 第53周" for 1 Jan 2021.
        String thisWeek = today.get(IsoFields.WEEK_BASED_YEAR) + "年 第" + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + "周";
        LocalDate before = today.minusDays(7);
        String lastWeek = before.get(IsoFields.WEEK_BASED_YEAR) + "年 第" + before.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + "周";
        // Monday is index 0 in the seven-day charts.
        int weekday = today.getDayOfWeek().getValue() - 1;

        assertEquals(thisWeek, text(week, R.id.tv_date));
        expect("94", week, R.id.tv_this_week_sleep_score_circle_progress_bar);
        assertEquals("本周相对上周入睡快、深睡时间长、睡眠质量好", text(week, R.id.tv_sleep_summary));
        assertEquals("睡眠质量很好，深睡充足，请继续保持规律作息。", text(week, R.id.tv_sleep_advice));
        // Average night length: GOOD's 420 min this week, SHORT's 120 min last week.
        assertEquals("7h0min 2h0min", text(week, R.id.tv_avg_this_week) + " " + text(week, R.id.tv_avg_last_week));
        // 6h24min is deep plus light, 354 + 30 = 384 min. Last week 60 + 30 = 90 min gives
        // 1h30min, with 1h0min deep.
        assertEquals("6h24min 5h54min 1h30min 1h0min 50", text(week, R.id.tv_this_week_sleep_avg_circle_progress_bar)
                + " " + text(week, R.id.tv_this_week_deep_sleep_circle_progress_bar) + " " + text(week, R.id.tv_last_week_sleep_avg_circle_progress_bar)
                + " " + text(week, R.id.tv_last_week_deep_sleep_circle_progress_bar) + " " + text(week, R.id.tv_last_week_sleep_score_circle_progress_bar));
        // The score ring holds the score divided by 100.
        assertEquals(0.94f, ring(week, R.id.cp_this_week_sleep_score_circle_progress_bar), 0.001);
        List<Integer> scores = ys(week, R.id.SleepScoreChart, 0);
        assertEquals(7, scores.size());
        // At today's index the charts hold score 94, bedtime hour 23, get-up hour 6, and a sleep
        // length that rounds to 6 (384 min is 6.4 h).
        assertEquals("94 23 6 6", scores.get(weekday) + " " + ys(week, R.id.SleepTimeChart, 0).get(weekday) + " "
                + ys(week, R.id.GetUpTimeChart, 0).get(weekday) + " " + ys(week, R.id.SleepingTimeChart, 0).get(weekday));
        assertEquals("入睡时间 睡眠时长", heading(week, R.id.SleepTimeChart) + " " + heading(week, R.id.SleepingTimeChart));
        // Noise peaks at the constant 35 dB. The averages 23 ℃ and 57 % are the means of the
        // frames' 20..26 and 60..54.
        assertEquals("35dB 噪音最高35dB 23℃ 57% 本周睡眠环境安静，温度适宜，湿度适宜。", text(week, R.id.tv_this_week_enviroument_status_value)
                + " " + text(week, R.id.tv_this_week_enviroument_status_tip) + " " + text(week, R.id.tv_this_week_environment_status_left_one_value)
                + " " + text(week, R.id.tv_this_week_environment_status_left_two_value) + " " + text(week, R.id.tv_this_week_summary));

        click(week, R.id.iv_lastWeek);
        assertEquals(lastWeek, text(week, R.id.tv_date));
        expect("50", week, R.id.tv_this_week_sleep_score_circle_progress_bar);
        click(week, R.id.iv_nextWeek);
        assertEquals(thisWeek, text(week, R.id.tv_date));
        expect("94", week, R.id.tv_this_week_sleep_score_circle_progress_bar);
        click(week, R.id.tv_date);
        // Picking any day of last week jumps the page to that ISO week.
        pick(before.getYear(), before.getMonthValue(), before.getDayOfMonth());
        assertEquals(lastWeek, text(week, R.id.tv_date));
        expect("50", week, R.id.tv_this_week_sleep_score_circle_progress_bar);
    }

    @Test
    public void monthReportWithGradedCalendar() {
        logInNewUser();
        // before is the same day one month back; only its year and month are used.
        LocalDate today = LocalDate.now(), before = today.minusMonths(1);
        night(today.minusDays(1).atTime(23, 0), GOOD);
        sync();
        MainActivity a = open();
        tab(a, 2);
        MonthViewFragment month = page(a, MonthViewFragment.class);
        // The calendar mark is keyed by the wake-up date, today, written yyyyMMdd.
        String key = String.format("%d%02d%02d", today.getYear(), today.getMonthValue(), today.getDayOfMonth());

        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", text(month, R.id.tv_date));
        expect("94", month, R.id.tv_sleep_avg_circle_progress_bar);
        // There is exactly one mark, on today, with the colour the 94-score night gets.
        assertEquals(today.getYear() + "-" + today.getMonthValue() + " " + key + "=" + 0xFF01C9E9, calendar(month));
        assertEquals("睡眠质量很好，深睡充足，请继续保持规律作息。", text(month, R.id.tv_sleep_advice));
        assertEquals("6h24min 5h54min", text(month, R.id.tv_sleep_day_avg_circle_progress_bar) + " "
                + text(month, R.id.tv_sleeping_day_avg_circle_progress_bar));
        // One bar per day of the month, so the index of a day is its day of month minus one.
        assertEquals(today.lengthOfMonth(), ys(month, R.id.SleepingTimeChart, 0).size());
        assertEquals("23", String.valueOf(ys(month, R.id.SleepTimeChart, 0).get(today.getDayOfMonth() - 1)));
        assertEquals("入睡时间 睡眠时长", heading(month, R.id.SleepTimeChart) + " " + heading(month, R.id.SleepingTimeChart));
        assertEquals("35dB 23℃ 57%", text(month, R.id.tv_this_month_enviroument_status_value) + " "
                + text(month, R.id.tv_this_month_environment_status_left_one_value) + " " + text(month, R.id.tv_this_month_environment_status_left_two_value));

        click(month, R.id.iv_lastMonth);
        assertEquals(before.getYear() + "年" + before.getMonthValue() + "月", text(month, R.id.tv_date));
        // The previous month holds no records, so the advice reads "无" and no marks remain.
        expect("无", month, R.id.tv_sleep_advice);
        assertEquals(before.getYear() + "-" + before.getMonthValue(), calendar(month));
        click(month, R.id.iv_nextMonth);
        // The marks come back after returning, which expect waits for.
        expect(today.getYear() + "-" + today.getMonthValue() + " " + key + "=" + 0xFF01C9E9, () -> calendar(month));
        click(month, R.id.tv_date);
        // The month picker has only year and month wheels.
        pick(before.getYear(), before.getMonthValue());
        assertEquals(before.getYear() + "年" + before.getMonthValue() + "月", text(month, R.id.tv_date));
        expect(before.getYear() + "-" + before.getMonthValue(), () -> calendar(month));
    }

    @Test
    public void familyMembersDataOnTheSwipedToPage() {
        logInNewUser();
        // The first account's id is kept so the second account can add it as a family member; only
        // the first account owns the GOOD night.
        String memberId = UserInfo.sharedUserInfo().user_userId;
        night(LocalDate.now().minusDays(1).atTime(23, 0), GOOD);
        sync();
        logInNewUser();
        JSONObject relation = new JSONObject();
        relation.put("relationName", "妈妈");
        relation.put("relatedId", memberId);
        // The relation is created through the server API, and code "200" means it was accepted.
        assertEquals("200", call("POST", "relation", UserInfo.sharedUserInfo().user_jwt, relation).getString("code"));
        MainActivity a = open();
        DataFragment data = page(a, DataFragment.class);
        LastDayViewFragment day = page(a, LastDayViewFragment.class);
        WeekViewFragment week = page(a, WeekViewFragment.class);
        // The second account has no records, so the day and week pages show their empty values.
        expect("0次", day, R.id.tv_sleep_move_times);            // my own data: none
        expect("无", week, R.id.tv_sleep_advice);

        ((ViewPager) data.getView().findViewById(R.id.data_viewpager)).setCurrentItem(1);   // a swipe
        click(data, R.id.tv_family_member);
        // The popup lists the viewer as "我" first, then the relation name.
        expect("[我, 妈妈]", () -> items(ShadowDialog.getLatestDialog()));
        tap(views(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "妈妈");

        assertEquals("妈妈", text(data, R.id.tv_family_member));
        // Choosing a member reloads the page on screen, the week page after the swipe, with the
        // member's night; switching tabs shows it on the day page too.
        expect("94", week, R.id.tv_this_week_sleep_score_circle_progress_bar);   // the page shown
        tab(a, 0);
        expect("94", day, R.id.tv_sleep_score_value);
    }

    @Test
    public void loggedOutTheViewsClearAndARefreshAsksToLogIn() {
        // No one logs in here, so every page shows its empty values.
        MainActivity a = open();
        LastDayViewFragment day = page(a, LastDayViewFragment.class);
        assertEquals("0 0次 0db", text(day, R.id.tv_sleep_score_value) + " " + text(day, R.id.tv_sleep_move_times) + " " + text(day, R.id.tv_noise_value));
        assertEquals("无", text(page(a, WeekViewFragment.class), R.id.tv_sleep_advice));

        click(day, R.id.iv_lastDay);
        // Changing the day without a session shows "请先登录" and starts LoginActivity.
        waitForToast("请先登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // reset() clears the recorded toasts, so the next check can only match the toast from the
        // member tap.
        ShadowToast.reset();
        click(page(a, DataFragment.class), R.id.tv_family_member);
        assertTrue(ShadowToast.showedToast("请先登录"));
        // No member popup opens without a session.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anotherAccountAfterLogoutSeesItsOwnReports() {
        logInNewUser();
        ActivityController<MainActivity> screen = screen();
        tab(screen.get(), 1);                                   // all three pages made
        LastDayViewFragment day = page(screen.get(), LastDayViewFragment.class);
        WeekViewFragment week = page(screen.get(), WeekViewFragment.class);
        MonthViewFragment month = page(screen.get(), MonthViewFragment.class);
        expect("无", month, R.id.tv_sleep_advice);

        // The first account's pages loaded empty. While the screen is stopped, the session is
        // cleared and a second account logs in and uploads GOOD.
        screen.pause().stop();
        UserInfo.sharedUserInfo().clearUserSession();           // 退出登录
        logInNewUser();
        night(LocalDate.now().minusDays(1).atTime(23, 0), GOOD);
        sync();
        // Restarting the same controller must make the three existing fragment instances reload
        // for the new account.
        screen.restart().start().resume();
        expect("94", day, R.id.tv_sleep_score_value);
        expect("94", week, R.id.tv_this_week_sleep_score_circle_progress_bar);
        expect("94", month, R.id.tv_sleep_avg_circle_progress_bar);
    }

    @Test
    public void leavingBeforeFailedRepliesComeDoesNotCrash() {
        logInNewUser();
        ActivityController<MainActivity> screen = screen();
        tab(screen.get(), 1);
        MonthViewFragment month = page(screen.get(), MonthViewFragment.class);
        expect("无", month, R.id.tv_sleep_advice);
        // Each of the four taps after going offline starts a request that can only fail, and the
        // screen is destroyed before the replies are handled.
        goOffline();
        click(page(screen.get(), LastDayViewFragment.class), R.id.iv_lastDay);
        click(page(screen.get(), WeekViewFragment.class), R.id.iv_lastWeek);
        click(month, R.id.iv_lastMonth);
        click(page(screen.get(), DataFragment.class), R.id.tv_family_member);
        screen.pause().stop().destroy();
        // The test ends once every OkHttp call has finished, so failure callbacks reaching the
        // destroyed screen have run by then.
        waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    // ---- branches ----

    @Test
    public void recordsWithoutSleepGiveZeroDurations() {
        logInNewUser();
        // Two hours out of bed: all body frames are 0, and four environment frames give 20, 20, 21
        // and 21 ℃.
        night(LocalDate.now().minusDays(1).atTime(23, 0), "120o");
        sync();
        MainActivity a = open();
        LastDayViewFragment day = page(a, LastDayViewFragment.class);
        expect("35db", day, R.id.tv_noise_value);
        // The duration text is empty, hence the two spaces, and the tip drops its time range.
        assertEquals("0  夜间安睡 21℃ 20℃", text(day, R.id.tv_sleep_score_value) + " " + text(day, R.id.tv_sleep_duration) + " "
                + text(day, R.id.tv_night_sleep_chart_tip) + " " + text(day, R.id.tv_environment_temperature_highest_value)
                + " " + text(day, R.id.tv_environment_temperature_lowest_value));
        // Unlike a date with no records, where the data is null, the chart has data sets with no
        // entries.
        assertEquals(0, ys(day, R.id.nightSleepChart, 0).size());
        assertEquals(0f, ring(day, R.id.cp_awake_sleep_circle_progress_bar), 0);

        tab(a, 1);
        WeekViewFragment week = page(a, WeekViewFragment.class);
        expect("本周暂无完整的夜间睡眠记录，请睡前连接床垫并同步数据。", week, R.id.tv_sleep_advice);
        // With no sleep in either week, every comparison reads "一样".
        assertEquals("本周相对上周入睡一样、深睡时间一样、睡眠质量一样", text(week, R.id.tv_sleep_summary));
        assertEquals("0h0min 0h0min 0", text(week, R.id.tv_avg_this_week) + " "
                + text(week, R.id.tv_this_week_sleep_avg_circle_progress_bar) + " " + text(week, R.id.tv_this_week_sleep_score_circle_progress_bar));
        assertEquals("[0, 0, 0, 0, 0, 0, 0]", String.valueOf(ys(week, R.id.SleepScoreChart, 0)));

        tab(a, 2);
        MonthViewFragment month = page(a, MonthViewFragment.class);
        expect("本月暂无完整的夜间睡眠记录，请睡前连接床垫并同步数据。", month, R.id.tv_sleep_advice);
        assertEquals("0h0min 0", text(month, R.id.tv_sleep_day_avg_circle_progress_bar) + " " + text(month, R.id.tv_sleep_avg_circle_progress_bar));
        // No calendar marks, so only the year and month remain.
        assertEquals(LocalDate.now().getYear() + "-" + LocalDate.now().getMonthValue(), calendar(month));
    }

    @Test
    public void aNightWithoutSleepClearsThePeriodOfTheNightBefore() {
        logInNewUser();
        night(LocalDate.now().minusDays(1).atTime(23, 0), GOOD);
        // The night before GOOD is the all-out-of-bed one, and it ends yesterday.
        night(LocalDate.now().minusDays(2).atTime(23, 0), "120o");
        sync();
        LastDayViewFragment day = page(open(), LastDayViewFragment.class);
        expect("夜间安睡(23:00-06:00)", day, R.id.tv_night_sleep_chart_tip);
        click(day, R.id.iv_lastDay);
        // Reading 21 ℃ shows the out-of-bed night's environment has loaded, so the checks below
        // see that night and not GOOD.
        expect("21℃", day, R.id.tv_environment_temperature_highest_value);
        // The score time and the tip's range must be empty, not left at GOOD's 23:00-06:00.
        assertEquals("0 夜间安睡", text(day, R.id.tv_sleep_score_value) + text(day, R.id.tv_sleep_score_time)
                + " " + text(day, R.id.tv_night_sleep_chart_tip));
    }

    @Test
    public void weeksAndMonthsAcrossNewYear() {
        logInNewUser();
        night(LocalDateTime.of(2020, 12, 30, 23, 0), SHORT);     // Thu 31 Dec 2020, 2020-W53, score 50
        night(LocalDateTime.of(2020, 12, 31, 23, 0), GOOD);      // Fri 1 Jan 2021, 2020-W53, score 94
        night(LocalDateTime.of(2021, 1, 3, 23, 0), SHORT);       // Mon 4 Jan 2021, 2021-W01
        sync();
        MainActivity a = open();
        tab(a, 1);
        WeekViewFragment week = page(a, WeekViewFragment.class);
        click(week, R.id.tv_date);
        // 1 Jan 2021 is in ISO week 53 of 2020.
        pick(2021, 1, 1);
        assertEquals("2020年 第53周", text(week, R.id.tv_date));
        // Thursday (index 3) holds SHORT's 50, and Friday (index 4) holds GOOD's 94.
        expect("[0, 0, 0, 50, 94, 0, 0]", () -> ys(week, R.id.SleepScoreChart, 0));
        click(week, R.id.iv_nextWeek);
        assertEquals("2021年 第1周", text(week, R.id.tv_date));
        // The night ending on Monday 4 Jan is index 0 of 2021-W01.
        expect("[50, 0, 0, 0, 0, 0, 0]", () -> ys(week, R.id.SleepScoreChart, 0));
        click(week, R.id.iv_lastWeek);
        assertEquals("2020年 第53周", text(week, R.id.tv_date));
        expect("[0, 0, 0, 50, 94, 0, 0]", () -> ys(week, R.id.SleepScoreChart, 0));
        click(week, R.id.tv_date);
        // 30 Dec 2024 is the Monday of 2025-W01, and the week before it is 2024-W52, so the
        // label's year follows the ISO week, not the calendar.
        pick(2024, 12, 30);
        assertEquals("2025年 第1周", text(week, R.id.tv_date));
        click(week, R.id.iv_lastWeek);
        assertEquals("2024年 第52周", text(week, R.id.tv_date));

        tab(a, 2);
        MonthViewFragment month = page(a, MonthViewFragment.class);
        click(month, R.id.tv_date);
        pick(2021, 1);
        // Marks sit on wake-up dates: the 94 night on 1 Jan with 0xFF01C9E9, and the 50 night on 4
        // Jan with 0xFFFFCEA1.
        expect("2021-1 20210101=" + 0xFF01C9E9 + " 20210104=" + 0xFFFFCEA1, () -> calendar(month));
        click(month, R.id.iv_lastMonth);
        assertEquals("2020年12月", text(month, R.id.tv_date));
        // The SHORT night starting on 30 Dec 2020 wakes on 31 Dec, so December carries its mark.
        expect("2020-12 20201231=" + 0xFFFFCEA1, () -> calendar(month));
        click(month, R.id.iv_nextMonth);
        assertEquals("2021年1月", text(month, R.id.tv_date));
        expect("2021-1 20210101=" + 0xFF01C9E9 + " 20210104=" + 0xFFFFCEA1, () -> calendar(month));
    }
}
