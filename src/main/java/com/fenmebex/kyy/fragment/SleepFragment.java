/*
 * Shows two child pages, sleep and assisted sleep, in a ViewPager tied to a sliding tab strip.
 * MyPagerAdapter reads mFragments and mTitles by the same index, so both must keep the same length
 * and order.
 */
package com.fenmebex.kyy.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.sleep.AssistViewFragment;
import com.fenmebex.kyy.activity.sleep.SleepViewFragment;

import java.util.ArrayList;

public class SleepFragment extends BaseFragment implements OnTabSelectListener {


    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * getPageTitle indexes this array directly, so a page added to mFragments without a title here
     * would throw when its title is asked for.
     */
    private final String[] mTitles = {
            "睡眠", "辅助睡眠"
    };

    private MyPagerAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sleep;
    }

    @Override
    protected void initView(View view) {

        // The order of adds is the page order: 0 is sleep view, 1 is assisted sleep. The pages are
        // made once; a rebuilt view shows the same pages again.
        if (mFragments.isEmpty()) {
            mFragments.add(SleepViewFragment.getInstance());
            mFragments.add(AssistViewFragment.getInstance());
        }

        ViewPager viewPager = view.findViewById(R.id.sleep_viewpager);
        // The child fragment manager is used because the pages belong to this fragment and are
        // rebuilt with it, not with the activity.
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        SlidingTabLayout tabLayout = view.findViewById(R.id.Sleep_TabLayout);
        // setViewPager reads the tab count and titles from the adapter, so it must come after
        // setAdapter.
        tabLayout.setViewPager(viewPager);


    }

    @Override
    public void onTabSelect(int position) {

        Toast.makeText(getActivity(), "onTabSelect&position--->" + position, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTabReselect(int position) {
        Toast.makeText(getActivity(), "onTabReselect&position--->" + position, Toast.LENGTH_SHORT).show();
    }

    /**
     * FragmentPagerAdapter asks getItem only for a page its manager does not already hold, and
     * here it returns the instances kept in mFragments rather than new ones.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
