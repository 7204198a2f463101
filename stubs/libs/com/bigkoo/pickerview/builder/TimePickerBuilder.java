// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry serves: only the members this app calls.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

/**
 * Collects the settings of a date picker. build() makes the picker; show() on the builder builds
 * one and shows it (the app calls show() on a builder-typed variable).
 */
public class TimePickerBuilder {

    protected final Context context;
    protected final OnTimeSelectListener listener;
    /** Which of year, month, day, hour, minute, second are shown; year-month-day by default. */
    protected boolean[] type = {true, true, true, false, false, false};

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerView build() {
        TimePickerView picker = new TimePickerView(context, listener);
        picker.setType(type);
        return picker;
    }

    public void show() {
        build().show();
    }
}
