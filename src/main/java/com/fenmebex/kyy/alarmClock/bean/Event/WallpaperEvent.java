/*
 * Carries one flag. The no-argument constructor leaves it false, so only the boolean constructor
 * can select the app's built-in wallpaper.
 */
package com.fenmebex.kyy.alarmClock.bean.Event;

/**
 * 更改壁纸
 */
public class WallpaperEvent {
    //是否更换为应用内置壁纸
    private boolean mIsAppWallpaper = false;

    public WallpaperEvent() {
    }

    /**
     * @param isAppWallpaper 是否是应用内置壁纸
     */
    public WallpaperEvent(boolean isAppWallpaper) {
        mIsAppWallpaper = isAppWallpaper;
    }

    /**
     * 是否使用应用内置壁纸
     * @return true-是应用内置壁纸,false-不是
     */
    public boolean isAppWallpaper() {
        return mIsAppWallpaper;
    }
}
