/*
 * Lets the user pick which weekdays an alarm repeats on and sends the picks back to the caller.
 * onCreate builds seven day rows, Sunday first, and shares them with the adapter. Each row is a
 * map with a title and an isChoose flag, preset by checking whether the incoming chooseDay text
 * contains that day's name. The adapter shows the rows and flips isChoose in the shared list on
 * each tap. Pressing back collects the titles still chosen, writes them as a JSON array into the
 * data extra and finishes with result code 101.
 */
package com.fenmebex.kyy.activity.sleep;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmRepeatListActivity extends BaseActivity {
    private RecyclerView rv_repeat;
    private AlarmClockRepeatListRecyclerAdapter alarmClockRepeatListRecyclerAdapter;
    /**
     * One list object is shared with the adapter, so the toggles made in rows are exactly what the
     * back button reads. Each map holds a String under title and a Boolean under isChoose.
     */
    private List<HashMap<String, Object>> daysList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseSetContentView(R.layout.activity_alarm_repeat_list, null);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the list in order, so picks come back Sunday to Saturday whatever order
                // they were tapped in. With nothing chosen the extra is an empty JSON array.
                List<String> listData = new ArrayList<>();
                for (int i = 0; i < daysList.size(); i++) {
                    // The unboxing cast holds because isChoose is only ever stored from contains()
                    // or from negating itself, so it is always a Boolean.
                    if (( boolean) daysList.get(i).get("isChoose")) {
                        listData.add(daysList.get(i).get("title").toString());
                    }
                }
                Intent intent = new Intent(AlarmRepeatListActivity.this, AlarmClockAddActivity.class);
                intent.putExtra("data", JSON.toJSONString(listData));
                // setResult has to come before finish for the result to reach the caller.
                setResult(101, intent);
                finish();
            }
        });
        ((TextView)this.findViewById(R.id.tv_title)).setText("重复");

        rv_repeat = (RecyclerView) findViewById(R.id.rv_repeat);
        //设置布局管理器
        rv_repeat.setLayoutManager(new LinearLayoutManager(AlarmRepeatListActivity.this, LinearLayoutManager.VERTICAL, false));

        /**设置Item增加、移除动画*/
        rv_repeat.setItemAnimator(new DefaultItemAnimator());

        // Stays empty when the extra is absent, so contains() is false for every day and no row
        // starts checked.
        String chooseApply = "";
        if(getIntent().hasExtra("chooseDay")) {
            chooseApply = getIntent().getStringExtra("chooseDay");
        }

        HashMap<String, Object> dayItem;
        dayItem = new HashMap<>();
        dayItem.put("title","每周日");
        // The match is by substring. A chooseDay of ["每周日","每周三"] presets Sunday and Wednesday,
        // because 每周日 contains 周日.
        dayItem.put("isChoose", chooseApply.contains("周日"));
        daysList.add(dayItem);

        dayItem = new HashMap<>();
        dayItem.put("title","每周一");
        dayItem.put("isChoose", chooseApply.contains("周一"));
        daysList.add(dayItem);

        dayItem = new HashMap<>();
        dayItem.put("title","每周二");
        dayItem.put("isChoose", chooseApply.contains("周二"));
        daysList.add(dayItem);

        dayItem = new HashMap<>();
        dayItem.put("title","每周三");
        dayItem.put("isChoose", chooseApply.contains("周三"));
        daysList.add(dayItem);

        dayItem = new HashMap<>();
        dayItem.put("title","每周四");
        dayItem.put("isChoose", chooseApply.contains("周四"));
        daysList.add(dayItem);

        dayItem = new HashMap<>();
        dayItem.put("title","每周五");
        dayItem.put("isChoose", chooseApply.contains("周五"));
        daysList.add(dayItem);

        dayItem = new HashMap<>();
        dayItem.put("title","每周六");
        dayItem.put("isChoose", chooseApply.contains("周六"));
        daysList.add(dayItem);

        alarmClockRepeatListRecyclerAdapter = new AlarmClockRepeatListRecyclerAdapter(this, daysList);
        rv_repeat.setAdapter(alarmClockRepeatListRecyclerAdapter);
        alarmClockRepeatListRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Renders the day rows and edits their maps in place. repeatDataList holds the reference
     * passed in, which is the activity's daysList.
     */
    public class AlarmClockRepeatListRecyclerAdapter extends BaseRecyclerAdapter<AlarmClockRepeatListViewHolder, HashMap<String, Object>> {
        private Context mcontext;
        private List<HashMap<String, Object>> repeatDataList;
        public AlarmClockRepeatListRecyclerAdapter(Context context, List<HashMap<String, Object>> list) {
            super(context, list);
            this.mcontext = context;
            this.repeatDataList = list;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void bindHolderView(RecyclerView.ViewHolder holder, final int position) {
            AlarmClockRepeatListViewHolder alarmClockRepeatListViewHolder = (AlarmClockRepeatListViewHolder) holder;
            HashMap<String, Object> item = repeatDataList.get(position);
            alarmClockRepeatListViewHolder.tv_title.setText(item.get("title").toString());
            // Both branches are needed because row views are recycled, so a reused holder would
            // otherwise keep the previous row's check mark.
            if (( boolean) item.get("isChoose")) {
                alarmClockRepeatListViewHolder.iv_choose.setVisibility(View.VISIBLE);
            } else {
                alarmClockRepeatListViewHolder.iv_choose.setVisibility(View.GONE);
            }
            alarmClockRepeatListViewHolder.rl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag in the shared map and redraws only this row, which runs this
                    // bind again and updates the check mark.
                    repeatDataList.get(position).put("isChoose", !(Boolean)repeatDataList.get(position).get("isChoose"));
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout; viewType is not consulted.
            return new AlarmClockRepeatListViewHolder(inflaterView(R.layout.alarm_clock_repeat_item, parent));
        }
    }

    /**
     * Views are looked up once per created row and reused on every bind.
     */
    public class AlarmClockRepeatListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_content;
        public TextView tv_title;
        public ImageView iv_choose;
        public AlarmClockRepeatListViewHolder(View itemView) {
            super(itemView);
            rl_content = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            iv_choose = (ImageView) itemView.findViewById(R.id.iv_choose);
        }
    }
}
