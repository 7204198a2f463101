// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), which no registry serves: only the members this app calls.
package com.shizhefei.view.indicator;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ties a ScrollIndicatorView to a ViewPager: tapping a tab turns the pager, turning the pager
 * moves the highlight. setAdapter builds the tabs and gives the pager one page view per tab.
 */
public class IndicatorViewPager {

    /** Supplies the tab views and the page views. */
    public abstract static class IndicatorViewPagerAdapter {

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);

        /** As PagerAdapter.getItemPosition: by default pages keep their positions. */
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }
    }

    private final ScrollIndicatorView indicator;
    private final ViewPager viewPager;

    public IndicatorViewPager(ScrollIndicatorView indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        indicator.setOnTabClickListener(position -> viewPager.setCurrentItem(position, true));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
            }
        });
    }

    public void setAdapter(final IndicatorViewPagerAdapter adapter) {
        View[] tabs = new View[adapter.getCount()];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = adapter.getViewForTab(i, null, indicator.getTabsContainer());
        }
        indicator.setTabs(tabs);
        indicator.setCurrentItem(viewPager.getCurrentItem());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = adapter.getViewForPage(position, null, container);
                if (page == null) {
                    page = new View(container.getContext());
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return adapter.getItemPosition(object);
            }
        });
    }
}
