// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry serves: only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * A dialog at the bottom of the screen with one wheel per field the type shows, starting at now.
 * OK reports the chosen moment through onTimeSelect; fields not shown keep now's values.
 * It extends TimePickerBuilder only so that the app's builder-typed variable can hold it.
 */
public class TimePickerView extends TimePickerBuilder {

    /** The Calendar field of each wheel; the month wheel counts 1..12. */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private Dialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type) {
        super(context, listener);
        setType(type);
    }

    @Override
    public void show() {
        if (dialog == null) {
            dialog = buildDialog();
        }
        dialog.show();
    }

    private Dialog buildDialog() {
        final Calendar now = Calendar.getInstance();
        final NumberPicker[] wheels = new NumberPicker[6];

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setWrapSelectorWheel(false);
            wheels[i] = wheel;
            if (type[i]) {
                row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        setRange(wheels[0], 1900, 2100, now.get(Calendar.YEAR), UNITS[0]);
        setRange(wheels[1], 1, 12, now.get(Calendar.MONTH) + 1, UNITS[1]);
        setRange(wheels[2], 1, daysIn(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1),
                now.get(Calendar.DAY_OF_MONTH), UNITS[2]);
        setRange(wheels[3], 0, 23, now.get(Calendar.HOUR_OF_DAY), UNITS[3]);
        setRange(wheels[4], 0, 59, now.get(Calendar.MINUTE), UNITS[4]);
        setRange(wheels[5], 0, 59, now.get(Calendar.SECOND), UNITS[5]);
        NumberPicker.OnValueChangeListener fitDays = (picker, oldValue, newValue) -> {
            int day = wheels[2].getValue();
            int max = daysIn(wheels[0].getValue(), wheels[1].getValue());
            setRange(wheels[2], 1, max, Math.min(day, max), UNITS[2]);
        };
        wheels[0].setOnValueChangedListener(fitDays);
        wheels[1].setOnValueChangedListener(fitDays);

        final Dialog built = new Dialog(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> built.dismiss());
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            int[] values = new int[6];
            for (int i = 0; i < 6; i++) {
                values[i] = type[i] ? wheels[i].getValue() : now.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            }
            values[2] = Math.min(values[2], daysIn(values[0], values[1]));
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
            built.dismiss();
            if (listener != null) {
                listener.onTimeSelect(chosen.getTime(), v);
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(buttons);
        content.addView(row);

        built.requestWindowFeature(Window.FEATURE_NO_TITLE);
        built.setContentView(content);
        Window window = built.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return built;
    }

    /** Sets a wheel's range and value, labelling each number with its unit (e.g. 2024年). */
    private static void setRange(NumberPicker wheel, int min, int max, int value, final String unit) {
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(Math.max(min, Math.min(max, value)));
        wheel.setFormatter(number -> number + unit);
    }

    private static int daysIn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
