/*
 * Shows article types in a grid inside a fragment, loaded ten at a time from the article-types
 * endpoint. initView wires pull-down to reload from page 1 and pull-up to ask for the next page;
 * both go through refresh(). refresh() appends each page to the list held by the current adapter.
 * onResume reloads from page 1 and uses the grid found in initView, so initView must run first.
 */
package com.fenmebex.kyy.activity.find;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.adapter.FindRecommendContentAdapter;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.entity.RecommendData;
import com.fenmebex.kyy.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class RecommendViewFragment extends BaseFragment
{
    private RefreshLayout refreshLayout;
    /**
     * Page last requested. onResume and pull-down set it to 1, pull-up adds one before the
     * request, and a failed pull-up takes it back.
     */
    public int page = 1;
    private GridView gv_find_recommend;
    private FindRecommendContentAdapter findRecommendContentAdapter;
    /**
     * Each page-1 load replaces this list with a new one. The adapter made at the same time holds
     * it, so later pages append to the same object.
     */
    private List<RecommendData> recommendData = new ArrayList<>();

    public static RecommendViewFragment getInstance(){
        return new RecommendViewFragment();
    }

    @Override
    protected void initView(View view)
    {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // After pages 1 and 2 have loaded, this makes the next request ask for pageNum 3.
                page++;
                refresh();
            }
        });
        gv_find_recommend = view.findViewById(R.id.gv_find_recommend);
    }

    private void refresh() {
        final KProgressHUD hud = UtilsManager.showHud(getActivity());
        // On page 1 the grid gets an empty list and a new FindRecommendContentAdapter before the
        // reply arrives, so old rows disappear at once.
        if (page == 1) {
            recommendData = new ArrayList<>();
            findRecommendContentAdapter = new FindRecommendContentAdapter(getContext(), recommendData);
            gv_find_recommend.setAdapter(findRecommendContentAdapter);
            findRecommendContentAdapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", page + "");
        params.put("pageSize", "10");
        // No type is sent here, only pageNum and a page size of ten.
        APIManager.get(APIConst.articles_types_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String error) {
                // The indicator is dismissed before the screen check, so it closes even when the
                // rest of the callback is skipped.
                hud.dismiss();
                // Nothing is shown once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                if (result == null) {
                    Log.e("出错了：", error);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    // The failed page is given back, so the next load-more asks for it again.
                    if (page == 1) {
                        refreshLayout.finishRefresh(0, false, null);
                    } else {
                        page--;
                        refreshLayout.finishLoadMore(0, false, false);
                    }
                } else if (result.getString("code").equals("200")) {
                    // Both calls are made because this branch serves a pull-down and a pull-up
                    // alike.
                    refreshLayout.finishRefresh(0);
                    refreshLayout.finishLoadMore(0);
                    List<RecommendData> list = JSONArray.parseArray(result.getJSONObject("rspdata").getJSONArray("records").toString(), RecommendData.class);
                    // The adapter made for page 1 holds this list, so the grid keeps its place.
                    recommendData.addAll(list);
                    System.out.println("wwww" + recommendData);
                    findRecommendContentAdapter.notifyDataSetChanged();
                } else {
                    // A code other than 200 ends the gesture as a success. On a pull-up the footer
                    // is also marked as having no more data, and page keeps its raised value.
                    if (page == 1) {
                        refreshLayout.finishRefresh(0, true, null);
                    } else {
                        refreshLayout.finishLoadMore(0, true, true);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Each resume starts again from page 1 and drops pages loaded earlier.
        page = 1;
        refresh();
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_view;
    }
}
