/*
 * Shows the stored alarms in a RecyclerView backed by alarmClockList, which refreshList clears and
 * refills from AlarmClockOperate. Adding and editing both open AlarmClockAddActivity under one
 * request code. The alarm it returns is saved or updated in onActivityResult. Android calls
 * onActivityResult before onResume, so the refreshList that follows already shows the change.
 * Switch toggles and deletes write straight through AlarmClockOperate.
 */
package com.fenmebex.kyy.activity.sleep;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.adapter.BaseRecyclerAdapter;
import com.fenmebex.kyy.alarmClock.bean.AlarmClock;
import com.fenmebex.kyy.alarmClock.db.AlarmClockOperate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 我的闹钟: a row's switch turns the alarm on or off, a tap edits it, a long press deletes it;
 * 添加 opens an empty AlarmClockAddActivity. The list is read again on every resume.
 */
public class MyAlarmClockActivity extends BaseActivity {
    // AlarmClockAddActivity answers RESULT_OK with the alarm in "alarm_clock".
    private static final int REQUEST_ALARM_CLOCK = 1;

    /**
     * Shown only while the list is empty; refreshList sets it after each reload.
     */
    private TextView tv_empty;
    private AlarmClockListRecyclerAdapter alarmClockListRecyclerAdapter;
    /**
     * This same list object goes to the adapter, and bindHolderView reads it by position.
     * refreshList must therefore change it in place with clear and addAll, never replace it.
     */
    private final List<AlarmClock> alarmClockList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_my_alarm_clock, null);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("我的闹钟");
        TextView r_title_one = (TextView) findViewById(R.id.r_title_1);
        r_title_one.setVisibility(View.VISIBLE);
        r_title_one.setText("添加");
        r_title_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No "alarm_clock" extra is sent, so the add screen starts with a new alarm, whose
                // id is 0.
                startActivityForResult(new Intent(MyAlarmClockActivity.this, AlarmClockAddActivity.class),
                        REQUEST_ALARM_CLOCK);
            }
        });

        tv_empty = (TextView) findViewById(R.id.tv_empty);
        RecyclerView rv_alarm_clock = (RecyclerView) findViewById(R.id.rv_alarm_clock);
        rv_alarm_clock.setLayoutManager(new LinearLayoutManager(this));
        alarmClockListRecyclerAdapter = new AlarmClockListRecyclerAdapter(this, alarmClockList);
        rv_alarm_clock.setAdapter(alarmClockListRecyclerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up what onActivityResult just stored, as well as changes made while
        // this screen was hidden.
        refreshList();
    }

    private void refreshList() {
        alarmClockList.clear();
        // AlarmClockOperate orders rows by hour, then minute, then id, so two alarms set for 07:00
        // keep their creation order.
        alarmClockList.addAll(AlarmClockOperate.getInstance().loadAlarmClocks());
        alarmClockListRecyclerAdapter.notifyDataSetChanged();
        tv_empty.setVisibility(alarmClockList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // 删除闹钟
    private void showDeleteDialog(final AlarmClock alarmClock) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定删除该闹钟？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deleting also cancels the alarm's scheduled ring and its nap inside
                // AlarmClockOperate; refreshList then reads the table again.
                AlarmClockOperate.getInstance().deleteAlarmClock(alarmClock);
                refreshList();
            }
        });
        // With a null listener the negative button only dismisses the dialog.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves the store untouched.
        if (requestCode == REQUEST_ALARM_CLOCK && resultCode == RESULT_OK) {
            AlarmClock alarmClock = data.getParcelableExtra("alarm_clock");
            // a new alarm has id 0
            if (alarmClock.getId() > 0) {
                // Both calls re-arm or cancel the system schedule to match onOff. saveAlarmClock
                // also writes the new row id back into the object.
                AlarmClockOperate.getInstance().updateAlarmClock(alarmClock);
            } else {
                AlarmClockOperate.getInstance().saveAlarmClock(alarmClock);
            }
        }
    }

    public class AlarmClockListRecyclerAdapter extends BaseRecyclerAdapter<AlarmClockListViewHolder, AlarmClock> {

        public AlarmClockListRecyclerAdapter(Context context, List<AlarmClock> list) {
            super(context, list);
        }

        @Override
        public void bindHolderView(RecyclerView.ViewHolder holder, int position) {
            AlarmClockListViewHolder viewHolder = (AlarmClockListViewHolder) holder;
            // Reads the activity's list directly; position indexes it the same way the adapter's
            // own copy does.
            final AlarmClock alarmClock = alarmClockList.get(position);
            // Locale.CHINA keeps the digits ASCII, and %02d pads them, so hour 7 and minute 5
            // become "07:05".
            viewHolder.tv_time.setText(String.format(Locale.CHINA, "%02d:%02d",
                    alarmClock.getHour(), alarmClock.getMinute()));
            viewHolder.tv_repeat.setText(alarmClock.getRepeat());
            viewHolder.tv_tag.setText(alarmClock.getTag());
            // The listener is dropped while the recycled switch is set, so binding changes nothing.
            viewHolder.sw_on_off.setOnCheckedChangeListener(null);
            viewHolder.sw_on_off.setChecked(alarmClock.isOnOff());
            viewHolder.sw_on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // 打开时设置闹钟，关闭时取消
                    alarmClock.setOnOff(isChecked);
                    // The row object already holds the new state, so the list is not reloaded. The
                    // store and the schedule are updated in one call.
                    AlarmClockOperate.getInstance().updateAlarmClock(alarmClock);
                }
            });
            viewHolder.rl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 编辑闹钟
                    Intent intent = new Intent(MyAlarmClockActivity.this, AlarmClockAddActivity.class);
                    // An alarm read from the store has an id above 0, so the edited result is
                    // routed to updateAlarmClock.
                    intent.putExtra("alarm_clock", alarmClock);
                    startActivityForResult(intent, REQUEST_ALARM_CLOCK);
                }
            });
            viewHolder.rl_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(alarmClock);
                    // Returning true consumes the long press, so the click listener does not also
                    // open the editor.
                    return true;
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlarmClockListViewHolder(inflaterView(R.layout.my_alarm_clock_item, parent));
        }
    }

    /**
     * Caches the row's views once per inflated item, so binding does no view lookups.
     */
    public class AlarmClockListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_content;
        public TextView tv_time;
        public TextView tv_repeat;
        public TextView tv_tag;
        public Switch sw_on_off;

        public AlarmClockListViewHolder(View itemView) {
            super(itemView);
            rl_content = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_repeat = (TextView) itemView.findViewById(R.id.tv_repeat);
            tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
            sw_on_off = (Switch) itemView.findViewById(R.id.sw_on_off);
        }
    }
}
