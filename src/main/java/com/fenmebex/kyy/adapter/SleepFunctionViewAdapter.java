/*
 * Feeds a list or grid with four fixed nap presets: 10 min, 25 min, 90 min and 7 hours. Each row
 * is inflated once, its views cached in a ViewHolder stored as the view's tag, and then given an
 * image, texts and a click handler by position. A click opens a confirmation dialog on the current
 * activity. Confirming builds a one-time alarm at the current time plus the preset, with the ring
 * read from shared preferences. It saves the alarm through AlarmClockOperate and opens
 * MyAlarmClockActivity.
 */
package com.fenmebex.kyy.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.sleep.MyAlarmClockActivity;
import com.fenmebex.kyy.alarmClock.bean.AlarmClock;
import com.fenmebex.kyy.alarmClock.db.AlarmClockOperate;
import com.fenmebex.kyy.appConfig.AppManager;

import java.util.Calendar;

public class SleepFunctionViewAdapter extends BaseAdapter {
    private final Context mContext;

    public SleepFunctionViewAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The count is fixed and must match the branches in getView; any position above 2 falls
        // into the night-sleep branch.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing data objects, so no item is returned and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view already holds its ViewHolder in its tag, so findViewById runs only when
        // a new row is inflated.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.fragment_sleep_grid_view, null);
            holder = new ViewHolder();
            holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == 0) {
            holder.iv_img.setBackgroundResource(R.drawable.litter_sleep);
            holder.tv_time.setText("10min");
            holder.tv_title.setText("科学小盹");
            // Every branch sets a new listener, so a recycled row never keeps the preset of the
            // position it showed before.
            holder.rl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //科学小盹 10分钟
                    setAlarmClock(10,"科学小盹");
                }
            });
        } else if (position == 1) {
            holder.iv_img.setBackgroundResource(R.drawable.effective_noon_break);
            holder.tv_time.setText("25min");
            holder.tv_title.setText("高效午休");
            holder.rl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //高效午休 25分钟
                    setAlarmClock(25,"高效午休");
                }
            });
        } else if (position == 2) {
            holder.iv_img.setBackgroundResource(R.drawable.full_noon_break);
            holder.tv_time.setText("90min");
            holder.tv_title.setText("完整午休");
            holder.rl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //完整午休 90分钟
                    setAlarmClock(90,"完整午休");
                }
            });
        } else {
            // Covers position 3 and any higher position: 420 minutes, shown as 7 hours.
            holder.iv_img.setBackgroundResource(R.drawable.night_sleep);
            holder.tv_time.setText("7hour");
            holder.tv_title.setText("夜间安睡");
            holder.rl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //夜间安睡 420分钟
                    setAlarmClock(420,"夜间安睡");
                }
            });
        }
        return convertView;
    }

    //设置闹钟
    public void setAlarmClock(final int min, final String title ) {
        // A dialog needs an activity window, so it is shown on the activity AppManager reports as
        // current. mContext is used only for resources, preferences and starting the next screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.getAppManager().
                currentActivity());
        builder.setTitle("确定添加该闹钟？");
        // Back presses and outside taps do not dismiss it, so only the two buttons close it.
        builder.setCancelable(false);//设置不能取消
        //点击添加
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AlarmClock alarmClock = new AlarmClock();
                // 保存闹钟开关状态
                alarmClock.setOnOff(true);
                // 保存闹钟重复次数
                alarmClock.setRepeat(mContext.getResources().getString(R.string.repeat_once));
                // 保存闹钟重复的周数
                alarmClock.setWeeks(null);
                // 保存闹钟标签
                alarmClock.setTag(title);
                // 保存闹钟声音
                alarmClock.setVolume(100);
                // If no ring was ever chosen, the default ring name string and the fixed
                // placeholder URL are stored instead.
                SharedPreferences sp = mContext.getSharedPreferences(
                        "extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
                String ringName = sp.getString("ring_name", mContext
                        .getString(R.string.default_ring));
                String ringUrl = sp.getString("ring_url", "default_ring_url");
                alarmClock.setRingName(ringName);
                alarmClock.setRingUrl(ringUrl);

                Calendar calendar = Calendar.getInstance();
                int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
                int nowMinute = calendar.get(Calendar.MINUTE);

                int afterHour = 0;
                int afterMinute = 0;

                if (min + calendar.get(Calendar.MINUTE) >= 60) {
                    // Example: at 14:50 with 25 minutes, 75 / 60 gives 1 extra hour and 75 - 60
                    // leaves minute 15, so the alarm is 15:15. Seconds are not taken into account.
                    afterHour = (min + calendar.get(Calendar.MINUTE)) / 60;//比较闹钟设置的分钟是否转过一小时
                    afterMinute = min + calendar.get(Calendar.MINUTE) - (afterHour * 60);//得到余数
                } else {
                    // Under 60 the hour stays the same, for example 9:20 plus 10 gives 9:30.
                    afterMinute = min + nowMinute;
                }

                //设置闹钟的小时数 (past 23 it wraps into the next day, e.g. 22:50 + 7 h → 5:50)
                alarmClock.setHour((nowHour + afterHour) % 24);
                //设置闹钟的分钟数
                alarmClock.setMinute(afterMinute);
                // 保存到数据库
                AlarmClockOperate.getInstance().saveAlarmClock(alarmClock);
                mContext.startActivity(new Intent(mContext, MyAlarmClockActivity.class));
            }
        });
        //点取消
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog; nothing is saved.
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.create().show();
    }

    /**
     * Caches the four views of a row so that rebinding skips the lookups.
     */
    static class ViewHolder {
        RelativeLayout rl_content;
        ImageView iv_img;
        TextView tv_time;
        TextView tv_title;
    }
}
