// Stand-in for banner 1.x (com.youth.banner:banner), which no registry serves: only the members this app calls.
package com.youth.banner;

import android.support.v4.view.ViewPager;

/** Page-turn animations for Banner.setBannerAnimation. */
public class Transformer {

    /** The plain slide, which is the pager's own. */
    public static final Class<? extends ViewPager.PageTransformer> Default = ViewPager.PageTransformer.class;
}
