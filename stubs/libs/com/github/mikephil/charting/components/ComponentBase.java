// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What every chart component has: on/off, and a text colour and size (dp). */
public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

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
}
