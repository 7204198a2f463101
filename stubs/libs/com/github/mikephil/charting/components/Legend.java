// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.components;

/** The row under the chart naming each data set next to a circle of its colour, sized to the text. */
public class Legend extends ComponentBase {

    public enum LegendForm {
        CIRCLE
    }

    public void setForm(LegendForm form) {
    }

    public void setFormSize(float size) {
    }

    public void setXOffset(float offset) {
    }

    public void setYOffset(float offset) {
    }
}
