// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), which no registry serves: only the members this app calls.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * A horizontally scrolling row of tabs with a bar under the selected one. IndicatorViewPager fills
 * it and keeps it in step with a ViewPager.
 */
public class ScrollIndicatorView extends HorizontalScrollView {

    /** Told which tab was tapped. */
    interface OnTabClickListener {
        void onTabClick(int position);
    }

    private final LinearLayout tabs;
    private OnTransitionTextListener transitionListener;
    private ColorBar scrollBar;
    private OnTabClickListener tabClickListener;
    private int currentItem;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        this.transitionListener = listener;
        styleTabs();
    }

    public void setScrollBar(ColorBar bar) {
        this.scrollBar = bar;
        invalidate();
    }

    LinearLayout getTabsContainer() {
        return tabs;
    }

    void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /** Replaces the tabs; a tap on one reports its position. */
    void setTabs(View[] tabViews) {
        tabs.removeAllViews();
        for (int i = 0; i < tabViews.length; i++) {
            final int position = i;
            View tab = tabViews[i];
            tab.setOnClickListener(v -> {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        currentItem = Math.max(0, Math.min(currentItem, tabViews.length - 1));
        styleTabs();
    }

    /** Highlights the tab at position and scrolls it into view. */
    void setCurrentItem(int position) {
        currentItem = position;
        styleTabs();
        View tab = tabs.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    private void styleTabs() {
        if (transitionListener != null) {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                transitionListener.apply(tabs.getChildAt(i), i == currentItem);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(currentItem);
        if (scrollBar != null && tab != null) {
            scrollBar.draw(canvas, tab.getLeft(), tab.getRight(), getHeight());
        }
    }
}
