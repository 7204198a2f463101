// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.Locale;

/**
 * What bar and line charts share: the data, the axes, legend and description, and plain drawing
 * of all of them around the data, which the subclass draws. The value range runs from the left
 * axis minimum (or the smaller of 0 and the lowest value) to its maximum (or the highest value).
 * A tap picks the nearest entry and draws the marker on it. There is no zoom or drag: those
 * settings are kept only. Text sizes and widths are in dp.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    private static final int Y_INTERVALS = 5;

    protected T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();

    private String noDataText = "No chart data";
    private int noDataTextColor = Color.GRAY;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean drawGridBackground;
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private float borderWidth = 1f;

    private IMarker marker;
    private boolean drawMarkers = true;
    private Highlight highlight;
    private Entry highlightedEntry;

    protected final float density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The data area and value ranges of the last drawing. */
    protected final RectF content = new RectF();
    private float xLow;
    private float xHigh;
    private float yLow;
    private float yHigh;
    private boolean drawn;

    protected Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    /** null clears the chart (the no-data text shows). */
    public void setData(T data) {
        this.data = data;
        clearHighlight();
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Call after changing the data in place; the next drawing uses it. */
    public void notifyDataSetChanged() {
        clearHighlight();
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

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
        this.scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    /** Whether the data area is filled light grey. */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /** Whether a border is drawn around the data area. */
    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
        this.drawMarkers = enabled;
    }

    /** How far, in x units, the data area reaches past the first and last entry. */
    protected abstract float xPadding();

    /** Draws the data sets inside content, using toPixelX and toPixelY. */
    protected abstract void drawData(Canvas canvas);

    protected float toPixelX(float x) {
        return content.left + (x - xLow) / (xHigh - xLow) * content.width();
    }

    protected float toPixelY(float y) {
        return content.bottom - (y - yLow) / (yHigh - yLow) * content.height();
    }

    /** The pixel height of the value 0, kept inside the data area. */
    protected float baselineY() {
        return toPixelY(Math.max(yLow, Math.min(yHigh, 0f)));
    }

    /** Draws values as text above their points, when the set asks for it. */
    protected void drawValues(Canvas canvas, IDataSet<? extends Entry> set) {
        if (!set.isDrawValuesEnabled() || set.getValueTextSize() <= 0f) {
            return;
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(set.getValueTextSize() * density);
        textPaint.setColor(set.getValueTextColor());
        for (Entry entry : set.getEntries()) {
            canvas.drawText(format(entry.getY()), toPixelX(entry.getX()), toPixelY(entry.getY()) - 3 * density, textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawn = false;
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(12 * density);
            textPaint.setColor(noDataTextColor);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        computeRanges();
        computeContent();
        drawn = true;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);
        drawData(canvas);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth * density);
            paint.setColor(borderColor);
            canvas.drawRect(content, paint);
        }
        drawLegend(canvas);
        drawDescription(canvas);
        if (drawMarkers && marker != null && highlightedEntry != null) {
            marker.refreshContent(highlightedEntry, highlight);
            marker.draw(canvas, toPixelX(highlightedEntry.getX()), toPixelY(highlightedEntry.getY()));
        }
    }

    private void computeRanges() {
        xLow = data.getXMin() - xPadding();
        xHigh = data.getXMax() + xPadding();
        if (xHigh <= xLow) {
            xLow -= 0.5f;
            xHigh += 0.5f;
        }
        yLow = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : Math.min(0f, data.getYMin());
        yHigh = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum() : data.getYMax();
        if (yHigh <= yLow) {
            yHigh = yLow + 1f;
        }
    }

    /** The data area: the view less room for axis labels and the legend. */
    private void computeContent() {
        float pad = 8 * density;
        content.set(pad, pad, getWidth() - pad, getHeight() - pad);
        if (hasLegend()) {
            textPaint.setTextSize(legend.getTextSize() * density);
            content.bottom -= Math.max(textPaint.getTextSize(), legend.getFormSize() * density) + legend.getYOffset() * density;
        }
        if (showsLabels(xAxis)) {
            textPaint.setTextSize(xAxis.getTextSize() * density);
            content.bottom -= textPaint.getTextSize() + 4 * density;
        }
        if (showsLabels(axisLeft)) {
            content.left += widestYLabel(axisLeft) + 4 * density;
        }
        if (showsLabels(axisRight)) {
            content.right -= widestYLabel(axisRight) + 4 * density;
        }
    }

    private static boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.getTextSize() > 0f;
    }

    private float widestYLabel(YAxis axis) {
        textPaint.setTextSize(axis.getTextSize() * density);
        float widest = 0f;
        for (int i = 0; i <= Y_INTERVALS; i++) {
            widest = Math.max(widest, textPaint.measureText(format(yLow + (yHigh - yLow) * i / Y_INTERVALS)));
        }
        return widest;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean onLeft) {
        if (!axis.isEnabled()) {
            return;
        }
        float lineX = onLeft ? content.left : content.right;
        textPaint.setTextSize(axis.getTextSize() * density);
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        for (int i = 0; i <= Y_INTERVALS; i++) {
            float value = yLow + (yHigh - yLow) * i / Y_INTERVALS;
            float y = toPixelY(value);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axis.getTextSize() > 0f) {
                float textX = onLeft ? lineX - 4 * density : lineX + 4 * density;
                canvas.drawText(format(value), textX, y + textPaint.getTextSize() / 3f, textPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getAxisLineColor());
            canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
        }
    }

    /** Labels at whole x positions, spaced so that at most labelCount show. */
    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        float first = (float) Math.ceil(data.getXMin());
        float last = (float) Math.floor(data.getXMax());
        int positions = (int) (last - first) + 1;
        float step = Math.max(1f, Math.max((float) Math.ceil(positions / (float) xAxis.getLabelCount()),
                (float) Math.ceil(xAxis.getMinimumLabelStep())));
        IndexAxisValueFormatter formatter = xAxis.getValueFormatter();
        textPaint.setTextSize(xAxis.getTextSize() * density);
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        for (float x = first; x <= last; x += step) {
            float px = toPixelX(x);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
            if (xAxis.getTextSize() > 0f) {
                String label = formatter != null ? formatter.getFormattedValue(x) : format(x);
                canvas.drawText(label, px, content.bottom + 2 * density + textPaint.getTextSize(), textPaint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
    }

    private boolean hasLegend() {
        if (!legend.isEnabled()) {
            return false;
        }
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** A coloured circle and the label of each named data set, in a row along the bottom. */
    private void drawLegend(Canvas canvas) {
        if (!hasLegend()) {
            return;
        }
        textPaint.setTextSize(legend.getTextSize() * density);
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = legend.getFormSize() * density;
        float centerY = getHeight() - legend.getYOffset() * density - Math.max(textPaint.getTextSize(), formSize) / 2f;
        float x = legend.getXOffset() * density;
        paint.setStyle(Paint.Style.FILL);
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            paint.setColor(set.getColor());
            canvas.drawCircle(x + formSize / 2f, centerY, formSize / 2f, paint);
            x += formSize + 4 * density;
            canvas.drawText(set.getLabel(), x, centerY + textPaint.getTextSize() / 3f, textPaint);
            x += textPaint.measureText(set.getLabel()) + 12 * density;
        }
    }

    private void drawDescription(Canvas canvas) {
        String text = description.getText();
        if (!description.isEnabled() || text == null || text.isEmpty()) {
            return;
        }
        textPaint.setTextSize(description.getTextSize() * density);
        textPaint.setColor(description.getTextColor());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, getWidth() - description.getXOffset() * density,
                getHeight() - description.getYOffset() * density, textPaint);
    }

    /** A tap highlights the entry nearest to it across, when there is a marker to show. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (marker == null || !drawMarkers || !drawn || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            highlightNearest(event.getX());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void highlightNearest(float touchX) {
        clearHighlight();
        float best = Float.MAX_VALUE;
        int setIndex = 0;
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                float distance = Math.abs(toPixelX(entry.getX()) - touchX);
                if (distance < best) {
                    best = distance;
                    highlightedEntry = entry;
                    highlight = new Highlight(entry.getX(), entry.getY(), setIndex);
                }
            }
            setIndex++;
        }
        invalidate();
    }

    private void clearHighlight() {
        highlight = null;
        highlightedEntry = null;
    }

    /** Whole numbers without decimals, others with one. */
    protected static String format(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
