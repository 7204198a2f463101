/*
 * Lets the user add a new alarm, or edit one passed in as the "alarm_clock" extra, by gathering
 * every choice into the single AlarmClock held in mAlarmClock. The time picker listener writes the
 * time into that object, and onActivityResult writes what the repeat-day (request 100), label
 * (200) and ring (300) screens return. The save button stores the chosen time as the next default
 * and returns the object with RESULT_OK, while the back button finishes without setting a result.
 * initView builds mAlarmClock before initTimeSelect and initRing fill it in, and it runs after the
 * layout is set, because every lookup needs the inflated views.
 */
package com.fenmebex.kyy.activity.sleep;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.alarmClock.bean.AlarmClock;
import com.fenmebex.kyy.alarmClock.util.MyUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AlarmClockAddActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock_add);
        initTitle();
        initView();
    }

    /**
     * Wires the title bar: back closes the screen with no result set, and the "存储" text on the
     * right is shown and acts as the save button.
     */
    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView r_title_one = (TextView) findViewById(R.id.r_title_1);
        r_title_one.setVisibility(View.VISIBLE);
        r_title_one.setText("存储");
        r_title_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取选择的时间并保存，以便默认跳转此时间
                saveDefaultAlarmTime();
                // The defaults are saved before finishing so the next new alarm opens at this
                // time; the returned alarm carries the hour and minute that the picker listener
                // kept current.
                Intent intent = new Intent();
                intent.putExtra("alarm_clock", mAlarmClock);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    // 保存选择的时间, 下次添加时默认使用此时间
    private void saveDefaultAlarmTime() {
        // The same preferences file name is read in initTimeSelect and initRing, and the hour and
        // minute keys here must match the ones initTimeSelect reads, or the stored default is
        // lost.
        SharedPreferences preferences = getSharedPreferences("extra_weac_shared_preferences_file", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("default_alarm_hour", mAlarmClock.getHour());      // 默认时间(点)
        editor.putInt("default_alarm_minute", mAlarmClock.getMinute());  // 默认时间(分)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the finish that follows does not wait on storage.
        editor.apply();
    }

    // 添加 / 编辑 闹钟实体
    private AlarmClock mAlarmClock;

    // 界面控件
    private TextView tv_alarm_repeat;
    private RelativeLayout rl_alarm_repeat;
    private TextView tv_alarm_name;
    private RelativeLayout rl_alarm_name;
    private TextView tv_alarm_notice;
    private RelativeLayout rl_alarm_notice;
    private TimePicker timePicker;

    /**
     * Each row opens a sub-screen with startActivityForResult; the request codes 100, 200 and 300
     * must match the ones tested in onActivityResult.
     */
    private void initView() {
        tv_alarm_repeat = (TextView) findViewById(R.id.tv_alarm_repeat);
        rl_alarm_repeat = (RelativeLayout) findViewById(R.id.rl_alarm_repeat);
        rl_alarm_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlarmClockAddActivity.this, AlarmRepeatListActivity.class);
                // The current day labels go as a JSON array, for example ["周一","周三"], or "[]" when
                // no day is chosen.
                intent.putExtra("chooseDay", JSON.toJSONString(repeatList));
                startActivityForResult(intent, 100);
            }
        });

        tv_alarm_name = (TextView) findViewById(R.id.tv_alarm_name);
        rl_alarm_name = (RelativeLayout) findViewById(R.id.rl_alarm_name);
        rl_alarm_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlarmClockAddActivity.this, AlarmClockLabelActivity.class);
                // Sends the row's current text, which AlarmClockLabelActivity puts into its edit
                // field.
                intent.putExtra("labelStr", tv_alarm_name.getText().toString());
                startActivityForResult(intent, 200);
            }
        });

        tv_alarm_notice = (TextView) findViewById(R.id.tv_alarm_notice);
        rl_alarm_notice = (RelativeLayout) findViewById(R.id.rl_alarm_notice);
        rl_alarm_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when MyUtil.isFastDoubleClick reports a repeated tap, so a quick
                // second tap does not start the ring screen again.
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(AlarmClockAddActivity.this, AlarmClockRingSelectActivity.class);
                intent.putExtra("ring_request_type", 0);
                startActivityForResult(intent, 300);
            }
        });

        // 获取从编辑过来的闹钟实体
        if (getIntent().hasExtra("alarm_clock")) {
            // Edit mode: the passed alarm is switched on and its volume reset to 100 whatever it
            // held, and its stored weeks are turned back into labels below.
            mAlarmClock = getIntent().getParcelableExtra("alarm_clock");
            mAlarmClock.setOnOff(true);
            mAlarmClock.setVolume(100);
            ((TextView) findViewById(R.id.tv_title)).setText("编辑闹钟");
            StringBuffer buffer = new StringBuffer();
            String weeks = mAlarmClock.getWeeks();  // 重复天数
            if (weeks != null) {
                // weeks holds day codes where 1 is Sunday and 2 to 7 are Monday to Saturday; for
                // "2,4" the row shows "周一周三" and repeatList becomes [周一, 周三]. split drops a
                // trailing empty item, so "4,1," parses, codes outside 1 to 7 are skipped, and a
                // non-numeric item makes parseInt throw NumberFormatException.
                String[] ws = weeks.split(",");
                for (String w : ws) {
                    switch (Integer.parseInt(w)) {
                        case 1:
                            buffer.append("周日");
                            repeatList.add("周日");
                            break;
                        case 2:
                            buffer.append("周一");
                            repeatList.add("周一");
                            break;
                        case 3:
                            buffer.append("周二");
                            repeatList.add("周二");
                            break;
                        case 4:
                            buffer.append("周三");
                            repeatList.add("周三");
                            break;
                        case 5:
                            buffer.append("周四");
                            repeatList.add("周四");
                            break;
                        case 6:
                            buffer.append("周五");
                            repeatList.add("周五");
                            break;
                        case 7:
                            buffer.append("周六");
                            repeatList.add("周六");
                            break;
                    }
                }
                tv_alarm_repeat.setText(buffer.toString());
            } else {
                // A null weeks means the alarm rings once, shown as "永不".
                tv_alarm_repeat.setText("永不");
            }
            // The label and ring name come from the passed alarm; in edit mode the ring is not
            // reloaded from preferences.
            tv_alarm_name.setText(mAlarmClock.getTag());
            tv_alarm_notice.setText(mAlarmClock.getRingName());
        } else {
            // New alarm: switched on, ringing once with no days, labelled "闹钟" at volume 100; its
            // time and ring are filled in just below.
            mAlarmClock = new AlarmClock();
            mAlarmClock.setOnOff(true); // 默认打开
            mAlarmClock.setRepeat(getResources().getString(R.string.repeat_once));
            mAlarmClock.setWeeks(null);
            mAlarmClock.setTag("闹钟");
            mAlarmClock.setVolume(100);
            ((TextView) findViewById(R.id.tv_title)).setText("添加闹钟");
        }
        // mAlarmClock must be assigned first, because both calls write into it. In edit mode the
        // alarm keeps its own time and ring; only a new alarm takes the stored defaults.
        initTimeSelect();
        if (!getIntent().hasExtra("alarm_clock")) {
            initRing();
        }
        // Must follow initTimeSelect, which assigns the timePicker field; before that the field is
        // null.
        set_timepicker_color(timePicker);
    }

    // 重复天数数据集合
    private List<String> repeatList = new ArrayList<>();

    /**
     * Finds the hour, minute and AM/PM NumberPickers inside the TimePicker through the platform's
     * internal id names "hour", "minute" and "amPm", then recolors each one.
     */
    private void set_timepicker_color(TimePicker timePicker) {
        // 获取系统 TimePicker 中时、分、上下午选择器的资源ID
        Resources systemResources = Resources.getSystem();
        int hour_nid = systemResources.getIdentifier("hour", "id", "android");
        int minute_nid = systemResources.getIdentifier("minute", "id", "android");
        int am_pm_nid = systemResources.getIdentifier("amPm", "id", "android");

        NumberPicker nHour = (NumberPicker) timePicker.findViewById(hour_nid);
        NumberPicker nMinute = (NumberPicker) timePicker.findViewById(minute_nid);
        NumberPicker nAmPm = (NumberPicker) timePicker.findViewById(am_pm_nid);

        set_numberpicker_color(nHour);
        set_numberpicker_color(nMinute);
        set_numberpicker_color(nAmPm);
    }

    /**
     * Uses reflection on NumberPicker's private fields to turn the selection divider, the wheel
     * text paint and each child's text dark gray. A reflection error is logged and that part keeps
     * its default look. The lookups use picker.getClass(), and getDeclaredField finds a field only
     * when that exact class declares it.
     */
    private void set_numberpicker_color(NumberPicker picker) {
        int count = picker.getChildCount();
        int color = getResources().getColor(android.R.color.darker_gray);
        /** 获取 NumberPicker 上的分隔线并设置其颜色 */
        for (int i = 0; i < count; i++) {
            try {
                // mSelectionDivider is the drawable drawn above and below the selected value;
                // swapping in a ColorDrawable gives solid gray lines.
                Field dividerField = picker.getClass().getDeclaredField("mSelectionDivider");
                dividerField.setAccessible(true);
                ColorDrawable colorDrawable = new ColorDrawable(color);
                dividerField.set(picker, colorDrawable);
                picker.invalidate();
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                Log.w("setNumberPickerTxtClr", e);
            }
        }
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            try {
                // mSelectorWheelPaint draws the values rolling above and below, while the EditText
                // child shows the selected value, so both get the same color.
                Field wheelPaintField = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                wheelPaintField.setAccessible(true);
                ((Paint) wheelPaintField.get(picker)).setColor(color);
                //修改字体颜色
                ((EditText) child).setTextColor(color);
                // invalidate forces a redraw so the new colors show at once.
                picker.invalidate();

            } catch (NoSuchFieldException e) {
                Log.w("setColor", e);
            } catch (IllegalAccessException e) {
                Log.w("setColor", e);
            } catch (IllegalArgumentException e) {
                Log.w("setColor", e);
            }
        }
    }

    /**
     * Applies a sub-screen's result to mAlarmClock and to the matching row. Each branch needs both
     * its request code and the result code that screen sets: 101 for repeat, 201 for label,
     * RESULT_OK for ring. Any other pair changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 101) {
            String content = data.getStringExtra("data");
            // "[]" is an empty selection, so the alarm goes back to ringing once with no weeks.
            if (content.equals("[]")) {
                repeatList = new ArrayList<>();
                tv_alarm_repeat.setText("永不");
                mAlarmClock.setRepeat(getResources().getString(R.string.repeat_once));
                mAlarmClock.setWeeks(null);
            } else {
                repeatList = JSON.parseArray(content, String.class);
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < repeatList.size(); i++) {
                    // Each label is trimmed and loses its first character, so [周一, 周三] shows as
                    // "一三".
                    buffer.append(repeatList.get(i).trim().substring(1));
                }
                tv_alarm_repeat.setText(buffer.toString());
                // The branches run in order and the first match wins. All seven days give
                // every_day, all of Monday to Friday give week_day, both weekend days give
                // week_end, and any other set is built day by day below. The tests use contains on
                // the raw JSON text, not on repeatList.
                if (content.contains("周日") && content.contains("周一")
                        && content.contains("周二") && content.contains("周三")
                        && content.contains("周四") && content.contains("周五")
                        && content.contains("周六")) {
                    mAlarmClock.setRepeat(getString(R.string.every_day));
                    mAlarmClock.setWeeks("2,3,4,5,6,7,1");
                } else if (content.contains("周一") && content.contains("周二")
                        && content.contains("周三") && content.contains("周四") && content.contains("周五")) {
                    mAlarmClock.setRepeat(getString(R.string.week_day));
                    mAlarmClock.setWeeks("2,3,4,5,6");
                } else if (content.contains("周日") && content.contains("周六")) {
                    mAlarmClock.setRepeat(getString(R.string.week_end));
                    mAlarmClock.setWeeks("7,1");
                } else if (content.contains("周日") || content.contains("周一")
                        || content.contains("周二") || content.contains("周三")
                        || content.contains("周四") || content.contains("周五") || content.contains("周六")) {
                    // weeksBuilder collects the codes and repeatBuilder the labels, both in
                    // Monday-to-Sunday order. For example, 周三 and 周日 give weeks "4,1," and repeat
                    // "周三,周日". The trailing comma in weeks is dropped when it is split on reading.
                    StringBuilder weeksBuilder = new StringBuilder();
                    StringBuilder repeatBuilder = new StringBuilder();
                    weeksBuilder.setLength(0);
                    repeatBuilder.setLength(0);
                    if (content.contains("周一")) {
                        weeksBuilder.append("2,");
                        repeatBuilder.append("周一,");
                    }

                    if (content.contains("周二")) {
                        weeksBuilder.append("3,");
                        repeatBuilder.append("周二,");
                    }

                    if (content.contains("周三")) {
                        weeksBuilder.append("4,");
                        repeatBuilder.append("周三,");
                    }

                    if (content.contains("周四")) {
                        weeksBuilder.append("5,");
                        repeatBuilder.append("周四,");
                    }

                    if (content.contains("周五")) {
                        weeksBuilder.append("6,");
                        repeatBuilder.append("周五,");
                    }

                    if (content.contains("周六")) {
                        weeksBuilder.append("7,");
                        repeatBuilder.append("周六,");
                    }

                    if (content.contains("周日")) {
                        weeksBuilder.append("1,");
                        repeatBuilder.append("周日,");
                    }
                    // This branch is entered only when some day label is present, so repeatBuilder
                    // is never empty here and dropping its last character removes the trailing
                    // comma.
                    mAlarmClock.setRepeat(repeatBuilder.substring(0, repeatBuilder.length() - 1));
                    mAlarmClock.setWeeks(weeksBuilder.toString());
                } else {
                    // Reached when the JSON is not "[]" but holds no day label.
                    mAlarmClock.setRepeat(getResources().getString(R.string.repeat_once));
                    mAlarmClock.setWeeks(null);
                }
            }
        } else if (requestCode == 200 && resultCode == 201) {
            // AlarmClockLabelActivity returns its edit field's text under "data"; it becomes both
            // the row text and the alarm's tag.
            String label = data.getStringExtra("data");
            tv_alarm_name.setText(label);
            mAlarmClock.setTag(label);
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            String ringName = data.getStringExtra("ring_name");
            String ringUrl = data.getStringExtra("ring_url");
            // A missing position falls back to 0.
            int ringPosition = data.getIntExtra("ring_pager_position", 0);
            tv_alarm_notice.setText(ringName);
            // Name, URL and pager position are all stored on the alarm, so the saved alarm keeps
            // the chosen ring.
            mAlarmClock.setRingName(ringName);
            mAlarmClock.setRingUrl(ringUrl);
            mAlarmClock.setRingPager(ringPosition);
        }
    }

    //初始化时间选择
    private void initTimeSelect() {
        // Fixes 24-hour mode, seeds the picker and mAlarmClock with the same hour and minute, then
        // keeps them in step.
        timePicker = (TimePicker) this.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true); //设置24小时制
        SharedPreferences preferences = getSharedPreferences("extra_weac_shared_preferences_file", MODE_PRIVATE);
        // Uses the edited alarm's time, else the time last stored by saveDefaultAlarmTime, or the
        // picker's current time if nothing has been stored yet.
        boolean isEdit = getIntent().hasExtra("alarm_clock");
        int defaultHour = isEdit ? mAlarmClock.getHour() : preferences.getInt("default_alarm_hour", timePicker.getCurrentHour());  // 默认时间(点)
        int defaultMinute = isEdit ? mAlarmClock.getMinute() : preferences.getInt("default_alarm_minute", timePicker.getCurrentMinute());  // 默认时间(分)
        timePicker.setCurrentHour(defaultHour);
        timePicker.setCurrentMinute(defaultMinute);
        // The listener is attached only afterwards, so the two setCurrent calls above do not reach
        // it, and the alarm's time is written here directly.
        mAlarmClock.setHour(defaultHour);
        mAlarmClock.setMinute(defaultMinute);
        // Each change goes straight into mAlarmClock, which the save button returns as it stands.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mAlarmClock.setHour(hourOfDay);
                mAlarmClock.setMinute(minute);
            }
        });
    }

    // 初始化闹钟铃声
    private void initRing() {
        // A new alarm takes the ring stored under ring_name and ring_url, or the default_ring
        // string and "default_ring_url" when nothing is stored.
        SharedPreferences preferences = getSharedPreferences("extra_weac_shared_preferences_file", MODE_PRIVATE);
        String ringName = preferences.getString("ring_name", getString(R.string.default_ring));
        String ringUrl = preferences.getString("ring_url", "default_ring_url");
        mAlarmClock.setRingName(ringName);
        mAlarmClock.setRingUrl(ringUrl);
        tv_alarm_notice.setText(ringName);
    }

}
