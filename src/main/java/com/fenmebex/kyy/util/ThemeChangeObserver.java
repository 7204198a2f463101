package com.fenmebex.kyy.util;

/**
 * A screen that follows the day/night theme. MyApplication.notifyByThemeChanged calls both
 * methods on each registered observer, in this order.
 */
public interface ThemeChangeObserver {

    void loadingCurrentTheme();

    void notifyByThemeChanged();
}
