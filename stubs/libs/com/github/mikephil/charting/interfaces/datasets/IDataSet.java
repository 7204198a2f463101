// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** What a chart reads from a data set, and the value-text settings ChartData passes on to it. */
public interface IDataSet<E extends Entry> {

    List<E> getEntries();

    String getLabel();

    int getColor();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    int getValueTextColor();

    void setDrawValues(boolean enabled);

    void setValueTextSize(float size);

    void setValueTextColor(int color);
}
