// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry serves: only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * A dialog at the bottom of the screen with a wheel for each of year, month and day that the type
 * shows (the app shows no time of day), starting at today. 确定 reports the chosen date through
 * onTimeSelect, with today's values in the fields not shown and the day kept inside the month.
 * It extends TimePickerBuilder only so that the app's builder-typed variable can hold it.
 */
public class TimePickerView extends TimePickerBuilder {

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context, listener);
    }

    @Override
    public void show() {
        final Calendar now = Calendar.getInstance();
        final NumberPicker year = wheel(1900, 2100, now.get(Calendar.YEAR), "年");
        final NumberPicker month = wheel(1, 12, now.get(Calendar.MONTH) + 1, "月");
        final NumberPicker day = wheel(1, 31, now.get(Calendar.DAY_OF_MONTH), "日");
        final Dialog dialog = new Dialog(context);
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            Calendar chosen = (Calendar) now.clone();
            chosen.set(Calendar.DAY_OF_MONTH, 1);
            chosen.set(Calendar.YEAR, year.getValue());
            chosen.set(Calendar.MONTH, month.getValue() - 1);
            chosen.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
            dialog.dismiss();
            listener.onTimeSelect(chosen.getTime(), v);
        });
        LinearLayout content = new LinearLayout(context);
        NumberPicker[] wheels = {year, month, day};
        for (int i = 0; i < wheels.length; i++) {
            if (type[i]) {
                content.addView(wheels[i]);
            }
        }
        content.addView(ok);
        dialog.setContentView(content);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private NumberPicker wheel(int min, int max, int value, String unit) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        wheel.setFormatter(number -> number + unit);
        return wheel;
    }
}
