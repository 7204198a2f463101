// Stand-in for banner 1.x (com.youth.banner:banner), which no registry serves: only the members this app calls.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Page-turn animations for Banner.setBannerAnimation. */
public class Transformer {

    /** The plain slide: pages move side by side, unchanged. */
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
