// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.components;

/** A text in the chart's corner, which the app leaves empty: it is not drawn. */
public class Description extends ComponentBase {

    public void setText(String text) {
    }
}
