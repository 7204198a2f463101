package com.fenmebex.kyy.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenmebex.kyy.fragment.DataFragment;
import com.fenmebex.kyy.fragment.FindFragment;
import com.fenmebex.kyy.fragment.MineFragment;
import com.fenmebex.kyy.fragment.SleepFragment;

/**
 * Switches the four main tabs inside one container: 0 数据, 1 睡眠, 2 发现, 3 我的.
 * Each tab fragment is created on first use and then only hidden and shown, never replaced, so
 * its view and the ViewPager pages it built once stay alive while another tab is on screen.
 */
public class MainFragmentManager {

    public static final int INDEX_DATA = 0;
    public static final int INDEX_SLEEP = 1;
    public static final int INDEX_FIND = 2;
    public static final int INDEX_MINE = 3;
    private static final int FRAGMENT_COUNT = 4;
    private static final String TAG_PREFIX = "main_fragment_";

    private final FragmentManager mFragmentManager;
    private final int mContainerViewId;
    private final FragmentActivity mHost;
    /**
     * Index of the tab on screen; -1 until the first showFragment call.
     */
    private int mIndex = -1;
    /**
     * Tabs created by this manager. A fragment whose add is still pending is not yet found by
     * tag, so this cache keeps two quick calls from adding the same tab twice.
     */
    private final Fragment[] mFragments = new Fragment[FRAGMENT_COUNT];

    public MainFragmentManager(FragmentManager fm, int containerViewId, FragmentActivity host) {
        this.mFragmentManager = fm;
        this.mContainerViewId = containerViewId;
        this.mHost = host;
    }

    /**
     * Shows tab index and hides the others. An index outside 0..3 does nothing, and so does
     * asking again for the tab already on screen.
     */
    public void showFragment(int index) {
        if (index < 0 || index >= FRAGMENT_COUNT) {
            return;
        }
        if (mHost != null && mHost.isFinishing()) {
            return;
        }

        Fragment current = findFragment(index);
        if (index == mIndex && current != null && !current.isHidden()) {
            return;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < FRAGMENT_COUNT; i++) {
            if (i == index) {
                continue;
            }
            Fragment other = findFragment(i);
            if (other != null && !other.isHidden()) {
                transaction.hide(other);
            }
        }

        Fragment target = current;
        if (target == null) {
            target = createFragment(index);
            mFragments[index] = target;
            transaction.add(mContainerViewId, target, getTag(index));
        } else {
            transaction.show(target);
        }
        // Tabs may be switched after the activity saved its state (e.g. backToIndexActivity from
        // another screen), so state loss of this purely visual change is allowed.
        transaction.commitAllowingStateLoss();
        mIndex = index;
    }

    /**
     * Index of the tab on screen, or -1 before any tab was shown.
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * The fragment of tab index if it was created already, else null.
     */
    public Fragment getFragment(int index) {
        if (index < 0 || index >= FRAGMENT_COUNT) {
            return null;
        }
        return findFragment(index);
    }

    private Fragment findFragment(int index) {
        if (mFragments[index] == null) {
            // Fragments kept by the FragmentManager (e.g. after the activity was recreated) are
            // found by tag, so a tab is never added twice.
            mFragments[index] = mFragmentManager.findFragmentByTag(getTag(index));
        }
        return mFragments[index];
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case INDEX_SLEEP:
                return new SleepFragment();
            case INDEX_FIND:
                return new FindFragment();
            case INDEX_MINE:
                return new MineFragment();
            case INDEX_DATA:
            default:
                return new DataFragment();
        }
    }

    private static String getTag(int index) {
        return TAG_PREFIX + index;
    }
}
