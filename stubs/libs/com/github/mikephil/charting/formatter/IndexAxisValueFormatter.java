// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.formatter;

/** Labels axis position i with values[i]; positions outside the array (or no array) get "". */
public class IndexAxisValueFormatter {

    private String[] values = new String[0];

    public void setValues(String[] values) {
        this.values = values != null ? values : new String[0];
    }

    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return index >= 0 && index < values.length && values[index] != null ? values[index] : "";
    }
}
