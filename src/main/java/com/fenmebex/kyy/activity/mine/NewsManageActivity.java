/*
 * Manages messages in two tabs, unread and read, each a NewsFragment kept in list and shown by a
 * ViewPager under a scrolling tab indicator. initView builds both fragments, with readStatus "0"
 * and "1", and opens the tab named by the "current_view_paper" extra. When a tab is selected,
 * onPageSelected asks its fragment to refresh, but only if that fragment's message list is empty.
 */
package com.fenmebex.kyy.activity.mine;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.fragment.NewsFragment;

import java.util.ArrayList;

/**
 * 消息管理
 *
 */
public class NewsManageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


    /**
     * Set by initView. Index 0 holds the unread tab and index 1 the read tab.
     */
    public ArrayList<NewsFragment> list;
    public ViewPager mViewPager;
    /**
     * Index of the selected tab, 0 for unread and 1 for read; it starts from the extra or 0, then
     * follows onPageSelected.
     */
    int current_view_paper = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The pages are the fragments initView puts in list, so fragments kept from an earlier
        // instance of this screen are not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_news_manage);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initView() {
        if (getIntent().getStringExtra("current_view_paper") != null) {
            // The extra is a string, e.g. "1" opens the read tab; text that is not an integer
            // makes parseInt throw.
            current_view_paper = Integer.parseInt(getIntent().getStringExtra("current_view_paper"));
        }

        ((TextView) findViewById(R.id.tv_title)).setText("消息管理");

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsManageActivity.this.finish();
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.vp_order);
        ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.fs_news_manages_type);
        int mainColor = ContextCompat.getColor(this, R.color.mainColor);
        int unColor = ContextCompat.getColor(this, R.color.text_grey);
        // Selected tab text takes mainColor and the others text_grey, both at size 14, and a
        // ColorBar of height 3 in mainColor marks the selected tab.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(mainColor, unColor).setSize(14, 14));
        indicator.setScrollBar(new ColorBar(this, mainColor, 3));
        // With only two pages, a limit of 2 keeps both fragments alive while the other tab is
        // shown.
        mViewPager.setOffscreenPageLimit(2);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, mViewPager);
        // MyAdapter supplies the tab views; the pager's pages come from the fragment adapter set
        // on it further down.
        indicatorViewPager.setAdapter(new MyAdapter());

        list = new ArrayList<>();

        NewsFragment unreadFragment = new NewsFragment();
        // readStatus and current_page_index are set before the fragment goes into list, so each
        // fragment knows its tab before the pager attaches it.
        unreadFragment.readStatus = "0";
        unreadFragment.current_page_index = 0;
        list.add(unreadFragment);

        NewsFragment readFragment = new NewsFragment();
        readFragment.readStatus = "1";
        readFragment.current_page_index = 1;
        list.add(readFragment);

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), list);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(adapter);
        // Moves to the starting tab with a smooth scroll.
        mViewPager.setCurrentItem(current_view_paper,true);

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        current_view_paper = position;
        // A tab loads only when its list is empty, so returning to a tab that already has messages
        // keeps them. For example, the first switch to tab 1 with no rows calls
        // list.get(1).refresh().
        if(list.get(current_view_paper).newsManageDataList.size()==0) {
            list.get(current_view_paper).refresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Returns the two prebuilt fragments instead of creating new ones, so the pages shown are the
     * same objects onPageSelected refreshes.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<NewsFragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<NewsFragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

    }

    /**
     * adapter
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {
        /**
         * Titles in tab order, matching list: unread at 0, read at 1.
         */
        private String[] tabTitles = {"未读消息", "已读消息"};

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Inflates a tab view only when there is none to reuse.
            if (convertView == null) {
                convertView = NewsManageActivity.this.getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tabTitles[position]);
            // The tab width is the text width times 1.3 plus 8 dp. For example, text 100 px wide
            // with 8 dp giving 16 px makes 130 + 16 = 146 px.
            int tabWidth = (int) (getTextWidth(textView) * 1.3f) + UtilsManager.dip2px(getApplicationContext(), 8);
            textView.setWidth(tabWidth);
            return convertView;
        }

        private int getTextWidth(TextView tv) {
            if (tv == null)
                return 0;
            Rect bounds = new Rect();
            String text = tv.getText().toString();
            tv.getPaint().getTextBounds(text, 0, text.length(), bounds);
            // left plus width is the right edge of the text bounds, so any left offset of the
            // glyphs is counted.
            return bounds.left + bounds.width();
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            return convertView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE reports every page as changed, so pages are rebuilt whenever the data
            // set changes.
            return PagerAdapter.POSITION_NONE;
        }

    }
}
