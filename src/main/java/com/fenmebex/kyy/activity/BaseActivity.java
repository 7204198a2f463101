/*
 * Provides a shared base screen. onCreate applies the stored day or night theme, registers the
 * activity with AppManager, installs the base_activity layout, locks portrait orientation and
 * picks a status bar colour that matches the theme. Subclasses then call baseSetContentView to
 * inflate their own layout into the base_activity LinearLayout, and a tap on that container calls
 * reload. The theme tag lives in the private "MarioCache" preferences as 1 for day and -1 for
 * night, and getThemeTag, setThemeTag, loadingCurrentTheme and switchCurrentThemeTag all read or
 * write that one value. onDestroy sets isDestroy and removes the activity from AppManager.
 */
package com.fenmebex.kyy.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.appConfig.AppManager;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.util.ThemeChangeObserver;

public class BaseActivity extends FragmentActivity implements ThemeChangeObserver {
    /**
     * Preference key for the theme tag. BaseActivity and BaseLoginActivity use the same file name
     * and key, so both read and write one shared value.
     */
    private final String KEY_MARIO_CACHE_THEME_TAG = "MarioCache_themeTag";

    /**
     * Set to false in onCreate and to true only after super.onDestroy has returned.
     */
    protected boolean isDestroy;
    /**
     * Gate checked by startActivityForResult. Once lockClick sets it to false, nothing in this
     * class sets it back to true.
     */
    private boolean clickable = true;
    public ImageView refresh_btn;
    public LinearLayout base_activity;
    public JSONObject js_params = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView, so that the base layout inflates with the
        // day or night style attributes.
        loadingCurrentTheme();

        isDestroy = false;

        // Paired with finishActivity in onDestroy, so the activity stays in AppManager only for
        // its lifetime.
        AppManager.getAppManager().addActivity(this);

        setContentView(R.layout.base_activity);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏
        } catch (NullPointerException ex) {
        }

        base_activity = (LinearLayout) this.findViewById(R.id.base_activity);

        // A tap anywhere on the container calls reload, which does nothing here unless a subclass
        // overrides it.
        base_activity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        // Tag 1 (day) gets a white status bar. Any other value, including -1, gets darkMainColor.
        if (getThemeTag() == 1){
            StatusBarCompat.setStatusBarColor(this,MyApplication.mcontext.getResources().getColor(R.color.white));
        }else {
            StatusBarCompat.setStatusBarColor(this,MyApplication.mcontext.getResources().getColor(R.color.darkMainColor));
        }
    }

    public void baseInitView() {

    }

    /**
     * Inflates layoutResID and appends it as a child of the base_activity container, so it only
     * works after onCreate has set the base layout. A null layoutParams falls back to MATCH_PARENT
     * in both directions.
     */
    public void baseSetContentView(int layoutResID, LayoutParams layoutParams) {
        LayoutParams params = layoutParams;
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }
        LinearLayout baseActivity = (LinearLayout) this.findViewById(R.id.base_activity);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root element's own layout_ attributes are not
        // applied; the params chosen above are used instead.
        View view = inflater.inflate(layoutResID, null);

        // Looked up in the activity window before the new view is added, so it resolves only from
        // views that are already attached.
        refresh_btn = (ImageView) this.findViewById(R.id.refresh_btn);

        baseActivity.addView(view, params);
    }


    public void reload() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected boolean isClickable() {
        return clickable;
    }

    protected void lockClick() {
        clickable = false;
    }

    @SuppressLint("RestrictedApi")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (isClickable()) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    private void setupActivityBeforeCreate() {
        ((MyApplication) getApplication()).registerObserver(this);
        loadingCurrentTheme();
    }

    /**
     * Maps the stored tag to a style: 1 selects MarioTheme_Day and -1 selects MarioTheme_Night.
     * Any other value leaves the current theme unchanged.
     */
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
     * Asks the platform for its "status_bar_height" dimen. If the lookup returns identifier 0 (not
     * found), the method returns 0.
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
     * Reads the private "MarioCache" file. Returns 1 (day) when no tag has been stored yet.
     */
    protected int getThemeTag() {
        SharedPreferences sp = getSharedPreferences("MarioCache",
                Context.MODE_PRIVATE);
        return sp.getInt(KEY_MARIO_CACHE_THEME_TAG, 1);
    }

    /**
     * commit writes to disk synchronously on the calling thread before it returns.
     */
    protected void setThemeTag(int theme) {
        SharedPreferences sp = getSharedPreferences("MarioCache",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(KEY_MARIO_CACHE_THEME_TAG, theme);
        ed.commit();
    }

    /**
     * Flips the tag by negation: 1 becomes -1 and -1 becomes 1, while a stored 0 would stay 0. The
     * new style then goes to setTheme through loadingCurrentTheme.
     */
    public void switchCurrentThemeTag() {
        int currentTag = getThemeTag();
        int oppositeTag = 0 - currentTag;
        setThemeTag(oppositeTag);
        loadingCurrentTheme();
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).unregisterObserver(this);
        // Teardown order: the framework's onDestroy runs first, then isDestroy is set, then the
        // activity is dropped from AppManager.
        super.onDestroy();
        isDestroy = true;
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Finishes this activity on any broadcast it receives. Nothing in this class registers it, so
     * whoever registers it must also unregister it.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
