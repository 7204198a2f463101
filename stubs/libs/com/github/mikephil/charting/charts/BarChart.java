// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Bars from the value 0 to each entry, 0.85 x units wide; sets at the same x overlap in order. */
public class BarChart extends Chart<BarData> {

    private static final float BAR_WIDTH = 0.85f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xPadding() {
        return 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float baseline = baselineY();
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry entry : set.getEntries()) {
                float left = toPixelX(entry.getX() - BAR_WIDTH / 2f);
                float right = toPixelX(entry.getX() + BAR_WIDTH / 2f);
                float top = toPixelY(entry.getY());
                canvas.drawRect(left, Math.min(top, baseline), right, Math.max(top, baseline), paint);
            }
        }
        for (IBarDataSet set : data.getDataSets()) {
            drawValues(canvas, set);
        }
    }
}
