// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), which no registry serves: only the members this app calls.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * A horizontally scrolling row of tabs; the selected one shows by its text colour and size (there
 * is no bar under it). IndicatorViewPager fills it and keeps it in step with a ViewPager.
 */
public class ScrollIndicatorView extends HorizontalScrollView {

    final LinearLayout tabs;
    private OnTransitionTextListener transitionListener;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        this.transitionListener = listener;
    }

    public void setScrollBar(ColorBar bar) {
    }

    void select(int position) {
        for (int i = 0; transitionListener != null && i < tabs.getChildCount(); i++) {
            transitionListener.apply(tabs.getChildAt(i), i == position);
        }
    }
}
