// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), which no registry serves: only the members this app calls.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;

/** A bar under the selected tab; ScrollIndicatorView draws none. */
public class ColorBar {

    public ColorBar(Context context, int color, int height) {
    }
}
