// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.components;

/** The row under the chart naming each data set next to a mark of its colour. */
public class Legend extends ComponentBase {

    public enum LegendForm {
        CIRCLE
    }

    private LegendForm form = LegendForm.CIRCLE;
    private float formSize = 8f;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    /** In dp. */
    public void setFormSize(float size) {
        this.formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }
}
