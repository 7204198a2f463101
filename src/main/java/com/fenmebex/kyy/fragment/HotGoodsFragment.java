/*
 * Shows the fragment_hot_goods layout with no view setup, and getInstance returns a new instance
 * without arguments on each call.
 */
package com.fenmebex.kyy.fragment;

import android.view.View;

import com.fenmebex.kyy.R;

/**
 * 热门商品
 */
public class HotGoodsFragment extends BaseFragment {

    public static HotGoodsFragment getInstance() {
        return new HotGoodsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hot_goods;
    }

    @Override
    protected void initView(View rootView) {
    }

}
