/*
 * Shows two pages, recommendations and the shopping mall, in a ViewPager with a SlidingTabLayout
 * strip. initView fills mFragments only once, and on every new view it wires up a new adapter
 * backed by the child FragmentManager.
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
import com.fenmebex.kyy.activity.find.RecommendViewFragment;
import com.fenmebex.kyy.activity.find.ShoppingMallViewFragment;

import java.util.ArrayList;

public class FindFragment extends BaseFragment implements OnTabSelectListener {
    private MyPagerAdapter mAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * getPageTitle looks titles up by page index, so there must be one title for each entry in
     * mFragments.
     */
    private final String[] mTitles = {"推荐", "商城"};

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initView(View rootView) {
        // The order must match mTitles, so page 0 is "推荐" and page 1 is "商城". The pages are made
        // once; a rebuilt view shows the same pages again.
        if (mFragments.isEmpty()) {
            mFragments.add(RecommendViewFragment.getInstance());
            mFragments.add(ShoppingMallViewFragment.getInstance());
        }

        ViewPager viewPager = rootView.findViewById(R.id.find_viewpager);
        // The pages are held by this fragment's child FragmentManager.
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Every rebuilt view opens on the first page, 推荐, rather than the page shown last.
        viewPager.setCurrentItem(0);

        //tabLayout
        SlidingTabLayout tabLayout = rootView.findViewById(R.id.Find_TabLayout);
        // The tab strip takes its titles from the adapter's getPageTitle.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onTabSelect(int position) {
        // Shows the tapped position in a short toast, for example "onTabSelect&position--->1" for
        // 商城.
        Toast.makeText(getActivity(), "onTabSelect&position--->" + position, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTabReselect(int position) {
        Toast.makeText(getActivity(), "onTabReselect&position--->" + position, Toast.LENGTH_SHORT).show();
    }

    /**
     * Serves the stored instances in mFragments as pages instead of building new fragments in
     * getItem.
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
