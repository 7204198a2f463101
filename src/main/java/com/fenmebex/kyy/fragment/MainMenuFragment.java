/*
 * Turns taps on a radio-button menu into page switches in MainActivity by mapping each button id
 * to a page index. check lets other code select a button by id, and that choice goes through the
 * same listener.
 */
package com.fenmebex.kyy.fragment;

import android.view.View;
import android.widget.RadioGroup;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.MainActivity;

public class MainMenuFragment extends BaseFragment {
    public static final int RB_DATA = R.id.rb_main_menu_data;
    public static final int RB_SLEEP = R.id.rb_main_menu_sleep;
    public static final int RB_FIND = R.id.rb_main_menu_find;
    public static final int RB_MINE = R.id.rb_main_menu_mine;

    private RadioGroup mMenuRG;

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

            // Maps data to 0, sleep to 1, find to 2 and mine to 3; any other id is ignored.
            switch (checkedId) {
                case R.id.rb_main_menu_data:
                    showFragment(0);
                    break;
                case R.id.rb_main_menu_find:
                    showFragment(2);
                    break;
                case R.id.rb_main_menu_mine:
                    showFragment(3);
                    break;
                case R.id.rb_main_menu_sleep:
                    showFragment(1);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_menu;
    }

    @Override
    public void initView(View rootView) {
        mMenuRG = rootView.findViewById(R.id.rg_main_menu);
        mMenuRG.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * initView must have run first, since mMenuRG is null before the view exists. Checking a
     * different button fires the listener and so switches the page.
     */
    public void check(int id) {
        mMenuRG.check(id);
    }

    /**
     * The cast requires that this fragment is hosted by MainActivity.
     */
    private void showFragment(int index) {
        ((MainActivity)getActivity()).showFragment(index);
    }
}
