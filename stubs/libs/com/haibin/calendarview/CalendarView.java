// Stand-in for CalendarView (com.haibin:calendarview), which no registry serves: only the members this app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A month grid (weeks from Sunday) that starts on the current month. Days found in the scheme map
 * (keyed by Calendar.toString(), yyyyMMdd) are painted with their scheme colour.
 */
public class CalendarView extends View {

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private int year;
    /** 1..12 */
    private int month;
    private final Map<String, Calendar> schemes = new HashMap<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint schemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        java.util.Calendar today = java.util.Calendar.getInstance();
        year = today.get(java.util.Calendar.YEAR);
        month = today.get(java.util.Calendar.MONTH) + 1;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        schemePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Scrolls the year picker, which this stand-in does not have; as in 3.x, the month shown
     * does not change (scrollToYear acts only while the year view is open).
     */
    public void scrollToYear(int year) {
    }

    public void scrollToPre() {
        if (month == 1) {
            month = 12;
            year--;
        } else {
            month--;
        }
        monthChanged();
    }

    public void scrollToNext() {
        if (month == 12) {
            month = 1;
            year++;
        } else {
            month++;
        }
        monthChanged();
    }

    /** Shows the month holding that day (month is 1..12). */
    public void scrollToCalendar(int year, int month, int day) {
        this.year = year;
        this.month = Math.max(1, Math.min(12, month));
        monthChanged();
    }

    /** Replaces every mark; an empty map clears them. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) {
            schemes.putAll(schemeDates);
        }
        invalidate();
    }

    private void monthChanged() {
        requestLayout();
        invalidate();
    }

    /** Sunday-first column (0..6) of the 1st, and the number of days in the month. */
    private int[] monthShape() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        return new int[] {first.get(java.util.Calendar.DAY_OF_WEEK) - 1,
                first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)};
    }

    private int rowCount() {
        int[] shape = monthShape();
        return (shape[0] + shape[1] + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int wanted = (int) ((30 + 44 * rowCount()) * density);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float headerHeight = 30 * density;
        float cellWidth = getWidth() / 7f;
        float cellHeight = (getHeight() - headerHeight) / rowCount();
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;

        textPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], cellWidth * (i + 0.5f), headerHeight / 2f - textOffset, textPaint);
        }

        int[] shape = monthShape();
        for (int day = 1; day <= shape[1]; day++) {
            int cell = shape[0] + day - 1;
            float centerX = cellWidth * (cell % 7 + 0.5f);
            float centerY = headerHeight + cellHeight * (cell / 7 + 0.5f);
            Calendar scheme = schemes.get(Calendar.keyOf(year, month, day));
            if (scheme != null) {
                schemePaint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(centerX, centerY, Math.min(cellWidth, cellHeight) * 0.4f, schemePaint);
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(Color.DKGRAY);
            }
            canvas.drawText(String.valueOf(day), centerX, centerY - textOffset, textPaint);
        }
    }
}
