// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry serves: only the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Receives the date the user confirmed, and the view that confirmed it. */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
