/*
 * Supplies the shared view setup for the app's fragments. onCreateView inflates the layout a
 * subclass names in getLayoutId, hands the root view to initView, then stores the display size in
 * screenWidth and screenHeight. getThemeTag reads a stored theme number from the app-wide
 * "MarioCache" preferences.
 */
package com.fenmebex.kyy.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmebex.kyy.context.MyApplication;

public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView);

    private final String KEY_MARIO_CACHE_THEME_TAG = "MarioCache_themeTag";

    // 屏幕显示区域大小
    public int screenWidth = 0;
    public int screenHeight = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // Runs before the display size is read, so on first creation initView still sees
        // screenWidth and screenHeight as 0.
        initView(rootView);

        //获取当前屏幕的大小
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);

        screenWidth = outSize.x;
        screenHeight = outSize.y;

        return rootView;
    }

    /**
     * Returns 1 when no theme number has been stored yet.
     */
    protected int getThemeTag() {
        // 获取主题
        return MyApplication.getInstance()
                .getSharedPreferences("MarioCache", Activity.MODE_PRIVATE)
                .getInt(KEY_MARIO_CACHE_THEME_TAG, 1);
    }


}
