package com.fenmebex.kyy.activity.data;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.fenmebex.kyy.R;

import java.util.Locale;

/**
 * Bubble shown above a tapped point of the week and month line charts. The charts plot clock
 * times as hours of the day (入睡时间 23 = 23:00) and durations in hours (入睡时长 1.5 = 90
 * minutes), so type tells how the value is written: a clock time for "入睡时间"/"起床时间", a
 * duration for "入睡时长"/"午睡时长", the plain number for anything else.
 */
public class CustomMarkerView extends MarkerView {

    public static final String TYPE_SLEEP_TIME = "入睡时间";
    public static final String TYPE_GET_UP_TIME = "起床时间";
    public static final String TYPE_SLEEPING_DURATION = "入睡时长";
    public static final String TYPE_NOON_DURATION = "午睡时长";

    /**
     * Which chart this marker belongs to; set by the fragment right after construction.
     */
    public String type;

    private final TextView tvContent;

    public CustomMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);
        tvContent = (TextView) findViewById(R.id.tv_marker_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e != null) {
            tvContent.setText(formatValue(type, e.getY()));
        }
        super.refreshContent(e, highlight);
    }

    /**
     * Centres the bubble horizontally above the point.
     */
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }

    /**
     * The text shown for value y of a chart of the given type, e.g. ("入睡时间", 23) gives
     * "入睡时间 23:00" and ("午睡时长", 0.5) gives "午睡时长 0h30min".
     */
    public static String formatValue(String type, float y) {
        if (TYPE_SLEEP_TIME.equals(type) || TYPE_GET_UP_TIME.equals(type)) {
            return type + " " + hoursToClock(y);
        }
        if (TYPE_SLEEPING_DURATION.equals(type) || TYPE_NOON_DURATION.equals(type)) {
            return type + " " + hoursToDuration(y);
        }
        if (y == (long) y) {
            return String.valueOf((long) y);
        }
        return String.format(Locale.CHINA, "%.1f", y);
    }

    /**
     * Hour of the day as "HH:mm", wrapped into 0..24, e.g. 7.5 gives "07:30".
     */
    private static String hoursToClock(float hours) {
        int totalMinutes = Math.round(hours * 60f);
        totalMinutes = ((totalMinutes % (24 * 60)) + 24 * 60) % (24 * 60);
        return String.format(Locale.CHINA, "%02d:%02d", totalMinutes / 60, totalMinutes % 60);
    }

    /**
     * Hours as "XhYmin" like the rest of the reports, e.g. 1.25 gives "1h15min".
     */
    private static String hoursToDuration(float hours) {
        int totalMinutes = Math.max(0, Math.round(hours * 60f));
        return (totalMinutes / 60) + "h" + (totalMinutes % 60) + "min";
    }
}
