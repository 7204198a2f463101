// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.utils;

/** A point in pixels, e.g. a marker's offset from the point it marks. */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
