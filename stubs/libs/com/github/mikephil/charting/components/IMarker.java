// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** What a chart draws over a tapped entry. */
public interface IMarker {

    /** Fills the marker for the entry about to be drawn. */
    void refreshContent(Entry e, Highlight highlight);

    /** Where the marker's top-left corner goes, relative to the entry's point. */
    MPPointF getOffset();

    /** Draws the marker for the point (posX, posY) in chart pixels. */
    void draw(Canvas canvas, float posX, float posY);
}
