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
 * Bubble above a tapped point of the week and month line charts. Those charts plot clock times
 * and durations in hours (入睡时间 23.5 = 23:30, 午睡时长 0.5 = 30 min); type names the chart.
 */
public class CustomMarkerView extends MarkerView {

    /**
     * Which chart this marker belongs to; set by the fragment right after construction.
     */
    public String type;

    private final TextView tvContent;

    public CustomMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);
        tvContent = findViewById(R.id.tv_marker_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int minutes = Math.round(e.getY() * 60);
        if ("入睡时间".equals(type) || "起床时间".equals(type)) {
            tvContent.setText(String.format(Locale.CHINA, "%s %02d:%02d", type, minutes / 60 % 24, minutes % 60));
        } else if ("入睡时长".equals(type) || "午睡时长".equals(type)) {
            tvContent.setText(type + " " + minutes / 60 + "h" + minutes % 60 + "min");
        } else {
            tvContent.setText(String.valueOf(e.getY()));
        }
        super.refreshContent(e, highlight);
    }

    // centred above the point
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
