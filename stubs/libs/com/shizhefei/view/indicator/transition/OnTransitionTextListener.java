// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), which no registry serves: only the members this app calls.
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

/** Gives the text of the selected tab one colour and size (sp), and the other tabs another. */
public class OnTransitionTextListener {

    private int selectedColor, unselectedColor;
    private float selectedSize = 14f, unselectedSize = 14f;

    public OnTransitionTextListener setColor(int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        return this;
    }

    public OnTransitionTextListener setSize(float selectedSize, float unselectedSize) {
        this.selectedSize = selectedSize;
        this.unselectedSize = unselectedSize;
        return this;
    }

    /** Styles one tab, which is a TextView. */
    public void apply(View tab, boolean selected) {
        ((TextView) tab).setTextColor(selected ? selectedColor : unselectedColor);
        ((TextView) tab).setTextSize(selected ? selectedSize : unselectedSize);
    }
}
