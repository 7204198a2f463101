/*
 * Provides the base screen for the login flow. It mirrors BaseActivity but tracks activities
 * through AppLoginManager instead of AppManager. onCreate applies the stored theme, registers the
 * activity, installs the base_activity layout, locks portrait orientation and colours the status
 * bar, and subclasses then inflate their content with baseSetContentView. The theme tag uses the
 * same "MarioCache" preference file and key as BaseActivity, so a switch made in either class is
 * seen by both. Here switchCurrentThemeTag also recreates the activity so that the new style takes
 * effect on screen.
 */
package com.fenmebex.kyy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.githang.statusbar.StatusBarCompat;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.appConfig.AppLoginManager;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.util.ThemeChangeObserver;

public class BaseLoginActivity extends FragmentActivity implements ThemeChangeObserver {

    private final String KEY_MARIO_CACHE_THEME_TAG = "MarioCache_themeTag";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView so that the base layout inflates with the chosen day or
        // night style.
        loadingCurrentTheme();


        // Paired with finishActivity in onDestroy.
        AppLoginManager.getAppManager().addActivity(this);

        setContentView(R.layout.base_activity);

        try {
            // A NullPointerException from the orientation request is swallowed, so creation
            // carries on without the portrait lock.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //强制为竖屏

        } catch (NullPointerException ex) {
        }

        // Tag 1 gives a white status bar. Every other value, including -1, gives darkMainColor.
        if (getThemeTag() == 1){
            StatusBarCompat.setStatusBarColor(this,MyApplication.mcontext.getResources().getColor(R.color.white));
        }else {
            StatusBarCompat.setStatusBarColor(this,MyApplication.mcontext.getResources().getColor(R.color.darkMainColor));
        }
    }

    /**
     * Adds the views from layoutResID to the base_activity container, so it needs onCreate to have
     * run first. A null layoutParams becomes MATCH_PARENT by MATCH_PARENT.
     */
    public void baseSetContentView(int layoutResID, LayoutParams layoutParams) {
        LayoutParams params = layoutParams;
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }
        LinearLayout baseActivity = (LinearLayout) this.findViewById(R.id.base_activity);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the params chosen above govern the view's size instead of
        // its root attributes.
        View view = inflater.inflate(layoutResID, null);

        baseActivity.addView(view, params);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    private void setupActivityBeforeCreate() {
        ((MyApplication) getApplication()).registerObserver(this);
        loadingCurrentTheme();
    }


    @Override
    public void loadingCurrentTheme() {
        // 1 为日间主题，-1 为夜间主题
        switch (getThemeTag()) {
            case 1:
                setTheme(R.style.MarioTheme_Day);
                break;
            case -1:
                setTheme(R.style.MarioTheme_Night);
                break;
        }
    }

    @Override
    public void notifyByThemeChanged() {
    }

    /**
     * Returns 0 when the platform dimen cannot be found, which shows up as identifier 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public Context getContext() {
        return this;
    }

    /**
     * Falls back to 1, the day theme, when no tag has been stored.
     */
    protected int getThemeTag() {
        SharedPreferences sp = getSharedPreferences("MarioCache",
                Context.MODE_PRIVATE);
        return sp.getInt(KEY_MARIO_CACHE_THEME_TAG, 1);
    }

    protected void setThemeTag(int theme) {
        SharedPreferences sp = getSharedPreferences("MarioCache",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(KEY_MARIO_CACHE_THEME_TAG, theme);
        ed.commit();
    }

    /**
     * Negates the tag, so 1 becomes -1 and -1 becomes 1. recreate then rebuilds the activity, and
     * the new onCreate reads the flipped tag to choose the theme and the status bar colour.
     */
    public void switchCurrentThemeTag() {
        int currentTag = getThemeTag();
        int oppositeTag = 0 - currentTag;
        setThemeTag(oppositeTag);
        loadingCurrentTheme();
        recreate();
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).unregisterObserver(this);
        super.onDestroy();
        // Removes this activity from AppLoginManager after the framework's teardown has run.
        AppLoginManager.getAppManager().finishActivity(this);
    }

    //动态注册后，收到广播即 finish 当前页面
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

}
