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

import java.util.List;

/** Each set as a line through its entries in order (straight or smoothed), with optional circles. */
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
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Path path = new Path();
            float prevX = toPixelX(entries.get(0).getX());
            float prevY = toPixelY(entries.get(0).getY());
            path.moveTo(prevX, prevY);
            for (int i = 1; i < entries.size(); i++) {
                float x = toPixelX(entries.get(i).getX());
                float y = toPixelY(entries.get(i).getY());
                if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float midX = (prevX + x) / 2f;
                    path.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            drawCircles(canvas, set);
            drawValues(canvas, set);
        }
    }

    private void drawCircles(Canvas canvas, LineDataSet set) {
        float radius = set.getCircleRadius() * density;
        if (!set.isDrawCirclesEnabled() || radius <= 0f) {
            return;
        }
        float holeRadius = set.getCircleHoleRadius() * density;
        boolean hole = set.isDrawCircleHoleEnabled() && holeRadius > 0f && holeRadius < radius;
        paint.setStyle(Paint.Style.FILL);
        for (Entry entry : set.getEntries()) {
            float x = toPixelX(entry.getX());
            float y = toPixelY(entry.getY());
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, radius, paint);
            if (hole) {
                paint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(x, y, holeRadius, paint);
            }
        }
    }
}
