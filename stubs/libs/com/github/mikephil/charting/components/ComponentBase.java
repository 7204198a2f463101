// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What every chart component has: on/off, text colour and size (dp), and an offset (dp). */
public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;
    private float xOffset = 5f;
    private float yOffset = 5f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setXOffset(float offset) {
        this.xOffset = offset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setYOffset(float offset) {
        this.yOffset = offset;
    }

    public float getYOffset() {
        return yOffset;
    }
}
