/*
 * Draws a ring gauge sized from the view's smaller side: a full faint track, then a round-capped
 * arc over it whose length follows value. Both setters only store their argument and invalidate,
 * so the change shows on the next onDraw.
 */
package com.fenmebex.kyy.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring of the day, week and month reports: a light track, and from 12 o'clock clockwise an arc of
 * value × 360° (value 0..1) in the gradient colours.
 */
public class CircleProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Two equal colours give a plain arc; SweepGradient needs at least two colours in this array.
     */
    private int[] gradientColors = {0xFF2979FF, 0xFF2979FF};
    private float value;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0x1F000000);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setGradientColors(int[] colors) {
        gradientColors = colors;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight());
        // A tenth of the side: a 200 px side gives a 20 px stroke.
        float stroke = side / 10;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is taken off so the ring fits: side 200 and stroke 20 give r = 90, so
        // the outer edge is at 100.
        float r = (side - stroke) / 2;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        // the sweep starts at 3 o'clock: turned to start with the arc
        SweepGradient gradient = new SweepGradient(cx, cy, gradientColors, null);
        Matrix matrix = new Matrix();
        matrix.setRotate(-90, cx, cy);
        gradient.setLocalMatrix(matrix);
        arcPaint.setShader(gradient);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90 is 12 o'clock; value 0.25 sweeps 90° to 3 o'clock.
        canvas.drawArc(oval, -90, 360 * value, false, arcPaint);
    }
}
