package com.fenmebex.kyy.activity.sleep;

import android.view.View;
import android.widget.GridView;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.adapter.SleepFunctionViewAdapter;
import com.fenmebex.kyy.fragment.BaseFragment;

/**
 * 睡眠
 * Grid of the four quick alarms (科学小盹, 高效午休, 完整午休, 夜间安睡).
 */
public class SleepViewFragment extends BaseFragment {
    /**
     * Always a fresh instance with no arguments.
     */
    public static SleepViewFragment getInstance() {
        return new SleepViewFragment();
    }

    @Override
    protected void initView(View view) {
        GridView gv_sleep_function = (GridView) view.findViewById(R.id.gv_sleep_function);
        // The activity context lets the adapter open the alarm list as a normal screen.
        gv_sleep_function.setAdapter(new SleepFunctionViewAdapter(getActivity()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sleep_view;
    }
}
