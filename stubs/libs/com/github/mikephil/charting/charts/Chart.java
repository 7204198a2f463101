// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.Locale;

/**
 * What bar and line charts share, drawn plainly: the data (by the subclass), the x labels and the
 * legend under it, and the marker over a tapped entry. Values run from the left axis minimum (or
 * the smaller of 0 and the lowest value) to its maximum (or the highest value). No zoom, drag,
 * grid, borders, y labels or description: those settings do nothing. Sizes are in dp.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private String noDataText = "No chart data";
    private int noDataTextColor;
    private MarkerView marker;
    private Entry highlighted;

    protected final float density = getResources().getDisplayMetrics().density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The data area and the x and y ranges of the last drawing. */
    protected final RectF area = new RectF();
    private float xLow, xHigh, yLow, yHigh;

    protected Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** null clears the chart (the no-data text shows). */
    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        highlighted = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setBorderColor(int color) {
    }

    public void setBorderWidth(float width) {
    }

    /** How far, in x units, the data area reaches past the first and last entry. */
    protected abstract float xPadding();

    /** Draws the data sets inside area, using toPixelX and toPixelY. */
    protected abstract void drawData(Canvas canvas);

    protected float toPixelX(float x) {
        return area.left + (x - xLow) / (xHigh - xLow) * area.width();
    }

    protected float toPixelY(float y) {
        return area.bottom - (y - yLow) / (yHigh - yLow) * area.height();
    }

    /** The pixel height of the value 0, kept inside the data area. */
    protected float baselineY() {
        return toPixelY(Math.max(yLow, Math.min(yHigh, 0f)));
    }

    /** Each value as text above its point, when the set asks for it. */
    protected void drawValues(Canvas canvas, IDataSet<?> set) {
        if (!set.isDrawValuesEnabled() || set.getValueTextSize() <= 0f) {
            return;
        }
        textStyle(set.getValueTextSize(), set.getValueTextColor(), Paint.Align.CENTER);
        for (Entry e : set.getEntries()) {
            float y = e.getY();
            String label = y == Math.rint(y) ? String.valueOf((long) y) : String.format(Locale.ROOT, "%.1f", y);
            canvas.drawText(label, toPixelX(e.getX()), toPixelY(y) - 3 * density, text);
        }
    }

    private void textStyle(float size, int color, Paint.Align align) {
        text.setTextSize(size * density);
        text.setColor(color);
        text.setTextAlign(align);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || !findRanges()) {
            textStyle(12, noDataTextColor, Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, text);
            return;
        }
        float pad = 8 * density;
        area.set(pad, pad, getWidth() - pad, getHeight() - pad);
        if (legend.isEnabled()) {
            area.bottom -= (legend.getTextSize() + 8) * density;
        }
        if (xAxis.isEnabled()) {
            area.bottom -= (xAxis.getTextSize() + 4) * density;
        }
        drawData(canvas);
        if (xAxis.isEnabled()) {
            drawXLabels(canvas);
        }
        if (legend.isEnabled()) {
            drawLegend(canvas);
        }
        if (marker != null && highlighted != null) {
            marker.draw(canvas, toPixelX(highlighted.getX()), toPixelY(highlighted.getY()));
        }
    }

    /** Sets the x and y ranges from the entries; false when there are none. */
    private boolean findRanges() {
        xLow = yLow = Float.MAX_VALUE;
        xHigh = yHigh = -Float.MAX_VALUE;
        for (IDataSet<?> set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xLow = Math.min(xLow, e.getX());
                xHigh = Math.max(xHigh, e.getX());
                yLow = Math.min(yLow, e.getY());
                yHigh = Math.max(yHigh, e.getY());
            }
        }
        if (xLow > xHigh) {
            return false;
        }
        float padding = Math.max(xPadding(), xLow == xHigh ? 0.5f : 0f);
        xLow -= padding;
        xHigh += padding;
        yLow = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : Math.min(0f, yLow);
        yHigh = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum() : yHigh;
        if (yHigh <= yLow) {
            yHigh = yLow + 1f;
        }
        return true;
    }

    /** The formatter's labels at whole x positions, spaced so that at most labelCount show. */
    private void drawXLabels(Canvas canvas) {
        float first = (float) Math.ceil(xLow);
        float last = (float) Math.floor(xHigh);
        float step = Math.max(1f, (float) Math.ceil((last - first + 1) / xAxis.getLabelCount()));
        textStyle(xAxis.getTextSize(), xAxis.getTextColor(), Paint.Align.CENTER);
        for (float x = first; x <= last; x += step) {
            String label = xAxis.getValueFormatter() != null ? xAxis.getValueFormatter().getFormattedValue(x) : "";
            canvas.drawText(label, toPixelX(x), area.bottom + (xAxis.getTextSize() + 2) * density, text);
        }
    }

    /** A circle of each named set's colour and its name, in a row along the bottom. */
    private void drawLegend(Canvas canvas) {
        textStyle(legend.getTextSize(), legend.getTextColor(), Paint.Align.LEFT);
        float size = legend.getTextSize() * density;
        float x = 8 * density;
        float y = getHeight() - 8 * density;
        paint.setStyle(Paint.Style.FILL);
        for (IDataSet<?> set : data.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            paint.setColor(set.getColor());
            canvas.drawCircle(x + size / 2f, y - size / 3f, size / 2f, paint);
            x += size + 4 * density;
            canvas.drawText(set.getLabel(), x, y, text);
            x += text.measureText(set.getLabel()) + 12 * density;
        }
    }

    /** A tap marks the entry nearest to it across, when there is a marker to show. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (marker == null || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float best = Float.MAX_VALUE;
            for (IDataSet<?> set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    float distance = Math.abs(toPixelX(e.getX()) - event.getX());
                    if (distance < best) {
                        best = distance;
                        highlighted = e;
                    }
                }
            }
            if (highlighted != null) {
                marker.refreshContent(highlighted, new Highlight());
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
