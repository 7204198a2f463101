// Stand-in for banner 1.x (com.youth.banner:banner), which no registry serves: only the members this app calls.
package com.youth.banner.listener;

/** Told which page (0-based) of the banner was tapped. */
public interface OnBannerListener {

    void OnBannerClick(int position);
}
