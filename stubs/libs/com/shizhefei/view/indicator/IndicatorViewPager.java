// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), which no registry serves: only the members this app calls.
package com.shizhefei.view.indicator;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ties a ScrollIndicatorView to a ViewPager: tapping a tab turns the pager, turning the pager
 * moves the highlight. The app gives the pager its own adapter right after setAdapter, so this
 * stand-in builds only the tabs: it never asks for page views.
 */
public class IndicatorViewPager {

    /** Supplies the tab views and the page views. */
    public abstract static class IndicatorViewPagerAdapter {

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);

        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }
    }

    private final ScrollIndicatorView indicator;
    private final ViewPager viewPager;

    public IndicatorViewPager(ScrollIndicatorView indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.select(position);
            }
        });
    }

    public void setAdapter(IndicatorViewPagerAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = adapter.getViewForTab(i, null, indicator.tabs);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position, true));
            indicator.tabs.addView(tab);
        }
        indicator.select(viewPager.getCurrentItem());
    }
}
