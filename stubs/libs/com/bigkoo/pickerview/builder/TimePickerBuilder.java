// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry serves: only the members this app calls.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

/**
 * Collects the settings of a time picker. build() makes the picker; show() on the builder builds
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

    /** Six flags: year, month, day, hour, minute, second. */
    public TimePickerBuilder setType(boolean[] type) {
        if (type == null || type.length != 6) {
            throw new IllegalArgumentException("type must hold 6 flags");
        }
        this.type = type.clone();
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, type);
    }

    public void show() {
        build().show();
    }
}
