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
 * The four main tabs in one container: 0 数据, 1 睡眠, 2 发现, 3 我的. A tab is added on first use
 * and then only hidden and shown, so the ViewPager pages it builds once stay alive.
 */
public class MainFragmentManager {

    private final FragmentManager fm;
    private final int containerViewId;
    private final Fragment[] fragments = new Fragment[4];
    private int index;

    public MainFragmentManager(FragmentManager fm, int containerViewId, FragmentActivity activity) {
        this.fm = fm;
        this.containerViewId = containerViewId;
    }

    public void showFragment(int index) {
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                // kept by the FragmentManager when the activity was made again
                fragments[i] = fm.findFragmentByTag("main_fragment_" + i);
            }
            if (i != index) {
                if (fragments[i] != null) {
                    transaction.hide(fragments[i]);
                }
            } else if (fragments[i] != null) {
                transaction.show(fragments[i]);
            } else {
                fragments[i] = newFragment(i);
                transaction.add(containerViewId, fragments[i], "main_fragment_" + i);
            }
        }
        // backToIndexActivity may switch tabs after the state was saved
        transaction.commitAllowingStateLoss();
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    private static Fragment newFragment(int index) {
        switch (index) {
            case 1:
                return new SleepFragment();
            case 2:
                return new FindFragment();
            case 3:
                return new MineFragment();
            default:
                return new DataFragment();
        }
    }
}
