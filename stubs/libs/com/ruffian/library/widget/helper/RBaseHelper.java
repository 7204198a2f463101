// Stand-in for RWidgetHelper (com.ruffian.library:RWidgetHelper), which no registry serves: only the members this app calls.
package com.ruffian.library.widget.helper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Paints its view's background as a GradientDrawable: a fill colour, rounded corners and a border.
 * Each setter repaints at once.
 */
public class RBaseHelper {

    private final View view;
    private int backgroundColor = Color.TRANSPARENT;
    private float cornerRadius;
    private int borderColor = Color.TRANSPARENT;
    private int borderWidth;

    public RBaseHelper(View view) {
        this.view = view;
    }

    public void setBackgroundColorNormal(int color) {
        this.backgroundColor = color;
        paint();
    }

    /** Radius in pixels. */
    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        paint();
    }

    public void setBorderColorNormal(int color) {
        this.borderColor = color;
        paint();
    }

    /** Width in pixels. */
    public void setBorderWidthNormal(int width) {
        this.borderWidth = width;
        paint();
    }

    private void paint() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(borderWidth, borderColor);
        view.setBackground(drawable);
    }
}
