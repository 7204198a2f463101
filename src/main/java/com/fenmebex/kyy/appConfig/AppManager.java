package com.fenmebex.kyy.appConfig;

import android.app.Activity;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.MainActivity;

import java.util.Stack;

/**
 * The stack of open screens (BaseActivity adds each one in onCreate and removes it in onDestroy).
 * The top of the stack is the screen in front.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    protected AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * The screen in front, or null when none is open.
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Closes the screen in front and takes it off the stack at once, so a second call closes the
     * one below it.
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * Safe for a screen that is already finishing or was never added.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        while (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * Closes every screen above the main screen and shows its tab of the given index
     * (0 data, 1 sleep, 2 find, 3 mine).
     */
    public void backToIndexActivity(int index) {
        int[] tabs = {R.id.rb_main_menu_data, R.id.rb_main_menu_sleep, R.id.rb_main_menu_find, R.id.rb_main_menu_mine};
        while (!activityStack.isEmpty() && !(activityStack.lastElement() instanceof MainActivity)) {
            finishActivity(activityStack.lastElement());
        }
        if (!activityStack.isEmpty()) {
            ((MainActivity) activityStack.lastElement()).mMenuFragment.check(tabs[index]);
        }
    }
}
