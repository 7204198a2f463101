// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Each set as straight lines through its entries in order. */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xPadding() {
        return 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Entries are always joined by straight segments with no circles on the points, unlike
        // MPAndroidChart, which curves bezier-mode sets and draws circles by default.
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getEntries()) {
                if (path.isEmpty()) {
                    path.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
                } else {
                    path.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            drawValues(canvas, set);
        }
    }
}
