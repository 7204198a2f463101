// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), which no registry serves: only the members this app calls.
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Gives the text of the selected tab one colour and size, and the other tabs another. */
public class OnTransitionTextListener {

    private Integer selectedColor;
    private Integer unselectedColor;
    private Float selectedSize;
    private Float unselectedSize;

    public OnTransitionTextListener setColor(int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        return this;
    }

    /** Sizes in sp. */
    public OnTransitionTextListener setSize(float selectedSize, float unselectedSize) {
        this.selectedSize = selectedSize;
        this.unselectedSize = unselectedSize;
        return this;
    }

    /** Styles the text of one tab (the tab itself, or the first TextView inside it). */
    public void apply(View tab, boolean selected) {
        TextView text = findText(tab);
        if (text == null) {
            return;
        }
        Integer color = selected ? selectedColor : unselectedColor;
        if (color != null) {
            text.setTextColor(color);
        }
        Float size = selected ? selectedSize : unselectedSize;
        if (size != null) {
            text.setTextSize(size);
        }
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
