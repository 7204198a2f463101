// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.utils;

/** A marker's offset in pixels from the point it marks. */
public class MPPointF {

    public final float x;
    public final float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
