/*
 * Shows a shop screen: a grid of goods loaded ten at a time, under a header view, with an image
 * carousel. initView adds the header, sets the first adapter and starts two independent requests:
 * refresh() for page 1 of the goods and carouselsList() for the carousel. The carousel loads in
 * two steps. carouselsList finds the first carousel record and passes its id to carouselsDetail,
 * whose picture records feed setBannerData. Pull-down resets the page to 1 and pull-up raises it,
 * both through refresh(). onResume does not reload, so data is fetched only when the view is built
 * and by these gestures.
 */
package com.fenmebex.kyy.activity.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.adapter.FindShoppingMallContentAdapter;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.entity.ShoppingMallData;
import com.fenmebex.kyy.fragment.BaseFragment;
import com.fenmebex.kyy.util.HeaderGridView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ShoppingMallViewFragment extends BaseFragment
{
    private RefreshLayout refreshLayout;
    /**
     * Page last requested. Pull-down resets it to 1, pull-up raises it before the request, and a
     * failed pull-up lowers it again.
     */
    public int page = 1;
    private FindShoppingMallContentAdapter findShoppingMallContentAdapter;
    /**
     * Each page-1 load replaces this list with a new one. The adapter created with it receives
     * later pages appended to the same object.
     */
    public List<ShoppingMallData> shoppingMallData = new ArrayList<>();
    private HeaderGridView gv_find_shoppingmall;
    /**
     * Assigned only after the picture request succeeds, and setBannerData uses it, so
     * setBannerData must run after that lookup.
     */
    private Banner banner;

    public static ShoppingMallViewFragment getInstance(){
        return new ShoppingMallViewFragment();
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
                page++;
                refresh();
            }
        });
        gv_find_shoppingmall = view.findViewById(R.id.gv_find_shoppingmall);
        // The header is added before the first setAdapter call. A page-1 refresh() sets a new
        // adapter without adding the header again.
        findShoppingMallContentAdapter = new FindShoppingMallContentAdapter(getActivity(), shoppingMallData);

        // The header is inflated with no parent, so its root takes no layout params from the grid.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headView = inflater.inflate(R.layout.fragment_shoppingmall_head_view, null);

        gv_find_shoppingmall.addHeaderView(headView);
        gv_find_shoppingmall.setAdapter(findShoppingMallContentAdapter);
        // The goods and carousel requests run side by side. Each has its own progress indicator,
        // dismissed by its own callback.
        refresh();
        carouselsList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refresh() {
        // Page 1 empties the grid at once by swapping in a new list and adapter before the reply
        // arrives.
        if (page == 1) {
            shoppingMallData = new ArrayList<>();
            findShoppingMallContentAdapter = new FindShoppingMallContentAdapter(getActivity(), shoppingMallData);
            gv_find_shoppingmall.setAdapter(findShoppingMallContentAdapter);
            findShoppingMallContentAdapter.notifyDataSetChanged();
        }
        final KProgressHUD hud= UtilsManager.showHud(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", page + "");
        params.put("pageSize", "10");
        APIManager.get(APIConst.commoditys_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String error) {
                // The refresh header is closed first on every reply, even when the screen is gone.
                // Load-more is closed separately in each branch below.
                refreshLayout.finishRefresh(0);
                hud.dismiss();
                // Nothing is shown once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                if (result == null) {
                    Log.e("出错了：", error);
                    // The failed page is given back, so the next load-more asks for it again.
                    if (page > 1) {
                        page--;
                    }
                    // A failed load ends as a plain finish with no no-more-data flag, so the
                    // footer stays ready for another pull-up.
                    refreshLayout.finishLoadMore(0);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();

                } else if (result.getString("code").equals("200")) {
                    List<ShoppingMallData> list = JSONArray.parseArray(result.getJSONObject("rspdata").getJSONArray("records").toString(), ShoppingMallData.class);
                    // A short page marks the end. With a page size of ten, a reply of 7 rows sets
                    // no more data. A reply of exactly 10 leaves load-more on, and the next, empty
                    // page then sets it.
                    if (list.size()<10){
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }else {
                        refreshLayout.finishLoadMore(0);
                    }
                    // The adapter made for page 1 holds this list, so the grid keeps its place.
                    shoppingMallData.addAll(list);
                    findShoppingMallContentAdapter.notifyDataSetChanged();
                } else {
                    // A code other than 200 ends the load-more without marking the end or lowering
                    // the page, so page keeps its raised value.
                    refreshLayout.finishLoadMore(0);
                }
            }
        });
    }

    /*--------------------商店轮播图start------------------------*/
    private void carouselsList(){
        // First step of the carousel chain. It looks carousels up by name, and its reply decides
        // whether carouselsDetail runs.
        final KProgressHUD hud = UtilsManager.showHud(getActivity());
        Map<String,String> params = new HashMap<>();
        params.put("carouselName","商店轮播");
        params.put("pageNum","1");
        params.put("pageSize","10");

        APIManager.get(APIConst.carousels_get_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String error) {
                hud.dismiss();
                // Nothing is shown once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                if(result == null){
                    Log.e("出错了：",error);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }else if(result.getString("code").equals("200") && !result.getJSONObject("rspdata").getJSONArray("records").isEmpty()){
                    JSONObject carousel = result.getJSONObject("rspdata").getJSONArray("records").getJSONObject(0);//展示第一个轮播图
                    carouselsDetail(carousel.getString("carouselId").toString());
                }
            }
        });
    }
    //轮播图图片
    private void carouselsDetail(String carouselId){
        // Second step of the chain. It is called only from carouselsList, with the id of the first
        // carousel record found.
        final KProgressHUD hud = UtilsManager.showHud(getActivity());
        Map<String,String> params = new HashMap<>();
        params.put("carouselId",carouselId);
        params.put("pageNum","1");
        params.put("pageSize","10");
        APIManager.get(APIConst.carousel_pics_get_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String error) {
                hud.dismiss();
                // Nothing is shown once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                if(result == null){
                    Log.e("出错了：",error);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }else if(result.getString("code").equals("200")){
                    //设置图片适配
                    banner = getActivity().findViewById(R.id.shopping_mall_banner);
                    // The minimum height gives a 16:9 shape over the width less 20. With integer
                    // math, a screenWidth of 1080 gives 1060*9/16 = 596.
                    banner.setMinimumHeight((screenWidth-20)*9/16);
                    setBannerData(result.getJSONObject("rspdata").getJSONArray("records"));
                }
            }
        });
    }

    /**
     * Builds the image list from each record's picName, in array order. An empty array starts the
     * banner with an empty list. The loader below turns each name into a Glide load.
     */
    public void setBannerData(JSONArray data) {
        List<String> list = new ArrayList<>();
        for (int i=0; i<data.size();i++){
            list.add(data.getJSONObject(i).getString("picName"));
        }
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages(list);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(5000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
        //点击监听事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
    }

    /*--------------------商店轮播图end------------------------*/
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shoppingmall_view;
    }
}
