package com.fenmebex.kyy.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring progress used by the day, week and month reports (深睡、浅睡、清醒比例, 平均睡眠, 评分).
 * A light full ring is the track; the progress arc starts at 12 o'clock and runs clockwise over
 * value × 360°, painted with the gradient colours. Values are fractions: 0 is empty, 1 is a full
 * ring; anything outside is clamped and NaN counts as 0 (e.g. a 0/0 ratio).
 * The numbers themselves are shown by TextViews next to the ring, not by this view.
 */
public class CircleProgress extends View {

    private static final int DEFAULT_SIZE_DP = 100;
    private static final int DEFAULT_TRACK_COLOR = 0x1F000000;
    private static final int DEFAULT_PROGRESS_COLOR = 0xFF2979FF;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    private int[] mGradientColors = new int[]{DEFAULT_PROGRESS_COLOR, DEFAULT_PROGRESS_COLOR};
    private float mValue = 0f;
    private float mMaxValue = 1f;
    /**
     * Ring thickness in px; 0 means a tenth of the view's smaller side.
     */
    private float mArcWidth = 0f;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setColor(DEFAULT_TRACK_COLOR);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(DEFAULT_PROGRESS_COLOR);
    }

    /**
     * Colours of the progress arc, from its start to its end. One colour paints it plain; null or
     * an empty array keeps the current colours.
     */
    public void setGradientColors(int[] colors) {
        if (colors == null || colors.length == 0) {
            return;
        }
        if (colors.length == 1) {
            // SweepGradient needs at least two colours.
            mGradientColors = new int[]{colors[0], colors[0]};
        } else {
            mGradientColors = colors.clone();
        }
        updateShader();
        invalidate();
    }

    public int[] getGradientColors() {
        return mGradientColors.clone();
    }

    /**
     * Sets the progress as a fraction of the maximum (1 unless changed), clamped to 0..max.
     */
    public void setValue(float value) {
        if (Float.isNaN(value) || value < 0f) {
            value = 0f;
        } else if (value > mMaxValue) {
            value = mMaxValue;
        }
        if (mValue != value) {
            mValue = value;
            invalidate();
        }
    }

    public float getValue() {
        return mValue;
    }

    public void setMaxValue(float maxValue) {
        if (maxValue > 0f && !Float.isNaN(maxValue)) {
            mMaxValue = maxValue;
            setValue(mValue);
            invalidate();
        }
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    /**
     * Ring thickness in px.
     */
    public void setArcWidth(float arcWidth) {
        mArcWidth = arcWidth;
        requestLayout();
        invalidate();
    }

    /**
     * Colour of the empty part of the ring.
     */
    public void setBgArcColor(int color) {
        mTrackPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_SIZE_DP, getResources().getDisplayMetrics());
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(contentWidth, contentHeight);
        if (side <= 0) {
            return;
        }
        float strokeWidth = getStrokeWidth(side);
        mTrackPaint.setStrokeWidth(strokeWidth);
        mArcPaint.setStrokeWidth(strokeWidth);

        float centerX = getPaddingLeft() + contentWidth / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        float radius = (side - strokeWidth) / 2f;
        mArcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        canvas.drawArc(mArcRect, 0, 360, false, mTrackPaint);
        float sweep = 360f * mValue / mMaxValue;
        if (sweep > 0f) {
            canvas.drawArc(mArcRect, -90, sweep, false, mArcPaint);
        }
    }

    private float getStrokeWidth(float side) {
        if (mArcWidth > 0f) {
            return Math.min(mArcWidth, side / 2f);
        }
        return Math.max(side / 10f, 1f);
    }

    /**
     * The gradient is a sweep around the centre, turned so it begins at 12 o'clock where the arc
     * begins.
     */
    private void updateShader() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        SweepGradient gradient = new SweepGradient(centerX, centerY, mGradientColors, null);
        Matrix matrix = new Matrix();
        matrix.setRotate(-90, centerX, centerY);
        gradient.setLocalMatrix(matrix);
        mArcPaint.setShader(gradient);
        mArcPaint.setColor(Color.BLACK);
    }
}
