/*
 * Shows the user's orders as a paged, pull-to-refresh list, where each row shows the order's
 * status, its goods, and buttons that open the order's detail or comment screen. onResume and the
 * pull-down gesture set page to 1 and call refresh, which builds a new list and adapter; pull-up
 * raises page, and refresh adds the next batch of records to that same list. The page field is the
 * state these paths share: the request callback reads it to choose between ending a refresh and
 * ending a load-more, and lowers it again when a load-more fails. The inner adapter binds each
 * row's status and buttons, and reloadGoodsList fills the row with one view per goods line.
 */
package com.fenmebex.kyy.activity.mine;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ruffian.library.widget.RTextView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.adapter.BaseRecyclerAdapter;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.entity.MyOrderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//我的订单
public class MyOrderActivity extends BaseActivity {
    private RecyclerView rv_order_list; //订单列表
    private MyOrderListRecyclerAdapter myOrderListRecyclerAdapter; //我的订单
    /**
     * Page number sent as pageNum, starting at 1; the gesture handlers and onResume set it before
     * calling refresh, which reads it to decide whether to rebuild the list.
     */
    public int page = 1;
    /**
     * A new list is made at each page-1 load and handed to the new adapter, so later pages added
     * here reach the list that adapter shows.
     */
    private List<MyOrderData> myOrderData = new ArrayList<>(); //订单数组
    private RefreshLayout refreshLayout; //上拉下拉插件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_my_order, null);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("我的订单");

        rv_order_list = findViewById(R.id.rv_order_list);
        // A vertical, non-reversed list, so the oldest loaded page sits at the top and each
        // load-more adds rows below it.
        rv_order_list.setLayoutManager(new LinearLayoutManager(MyOrderActivity.this, LinearLayoutManager.VERTICAL, false));
        rv_order_list.setItemAnimator(new DefaultItemAnimator());

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Must be reset before refresh, because refresh clears the list only when page is
                // 1.
                page = 1;
                refresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Raised before the request; if the request fails the callback lowers it again, so
                // the same page is asked for next time.
                page += 1;
                refresh();
            }
        });
    }

    private void refresh() {

        // A progress overlay is shown for every request and dismissed first thing in the callback,
        // whatever the outcome.
        final KProgressHUD hud = UtilsManager.showHud(MyOrderActivity.this);
        // On a first-page load the old rows are dropped at once, before the response arrives. For
        // example, after three pages a pull-down shows an empty list until page 1 returns.
        if (page == 1) {
            myOrderData = new ArrayList<>();
            myOrderListRecyclerAdapter = new MyOrderListRecyclerAdapter(MyOrderActivity.this, myOrderData);
            rv_order_list.setAdapter(myOrderListRecyclerAdapter);
            myOrderListRecyclerAdapter.notifyDataSetChanged();
        }

        // Both values are sent as strings. The page size of 10 must match the check against 10
        // below, or the end of the data is detected wrongly.
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", page + ""); //页数
        params.put("pageSize", "10"); //每页数据条数

        APIManager.get(APIConst.orders_get_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String error_msg) {
                hud.dismiss();
                // A null response means the request failed, and error_msg carries the text that is
                // logged and shown in the toast.
                if (response == null) {
                    Log.e("出错了：", error_msg);
                    Toast.makeText(MyOrderActivity.this, error_msg, Toast.LENGTH_SHORT).show();
                    // The gesture that started the request is ended, and a failed page is asked
                    // for again by the next load-more.
                    if (page == 1) {
                        refreshLayout.finishRefresh(0, false, null);
                    } else {
                        page--;
                        refreshLayout.finishLoadMore(0, false, false);
                    }
                } else {
                    // Both gestures are finished here because either one may have started this
                    // request.
                    if (response.getString("code").equals("200")) {
                        refreshLayout.finishRefresh(0);
                        refreshLayout.finishLoadMore(0);
                        // If rspdata or its records array is missing, no rows are added and the
                        // no-more-data flag keeps its earlier value.
                        if (response.getJSONObject("rspdata") != null && response.getJSONObject("rspdata").getJSONArray("records") != null) {
                            List<MyOrderData> list = JSONArray.parseArray(response.getJSONObject("rspdata").getJSONArray("records").toString(), MyOrderData.class);
                            // myOrderData is the list created at page 1, so this appends, and the
                            // adapter made for page 1 shows it without moving the rows shown.
                            myOrderData.addAll(list);
                            myOrderListRecyclerAdapter.notifyDataSetChanged();
                            // A short page marks the end of the data. With 25 orders the pages
                            // return 10, 10 and 5, and the third sets no more data; with exactly
                            // 20 orders, a third request returning 0 does it.
                            if (list.size() < 10) {
                                refreshLayout.setNoMoreData(true);
                            } else {
                                refreshLayout.setNoMoreData(false);
                            }
                        }
                    } else {
                        // A reply whose code is not "200" still ends the gesture as a success, and
                        // page is not lowered. On a load-more the last argument marks no more
                        // data, so the footer stops offering further pages.
                        if (page == 1) {
                            refreshLayout.finishRefresh(0, true, null);
                        } else {
                            refreshLayout.finishLoadMore(0, true, true);
                        }
                    }
                }
            }
        });
    }

    //我的订单
    public class MyOrderListRecyclerAdapter extends BaseRecyclerAdapter<MyOrderListViewHolder, MyOrderData> {
        private Context mcontext;
        private List<MyOrderData> myOrderDataList;

        public MyOrderListRecyclerAdapter(Context mcontext, List<MyOrderData> myOrderDataList) {
            super(mcontext, myOrderDataList);
            this.mcontext = mcontext;
            this.myOrderDataList = myOrderDataList;
        }

        /**
         * Rows are bound from the list passed to the base adapter, which is the same list the
         * activity adds pages to.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void bindHolderView(RecyclerView.ViewHolder holder, int position) {
            MyOrderListViewHolder myOrderListViewHolder = (MyOrderListViewHolder) holder;
            final MyOrderData myOrderData = getList().get(position);
            myOrderListViewHolder.tv_order_num.setText("订单号：" + myOrderData.getOrderId());
            // payStatus 0 shows unpaid; payStatus 1 with shipStatus 0 shows not shipped; every
            // other pair shows shipped. For example, payStatus 1 with shipStatus 1 is shipped, and
            // so is payStatus 2.
            myOrderListViewHolder.tv_order_status.setText(myOrderData.getPayStatus() == 0 ? "未支付" : (myOrderData.getPayStatus() == 1 && myOrderData.getShipStatus() == 0 ? "未发货" : "已发货"));
            // Each branch sets button 1's visibility, text and listener itself, because a recycled
            // holder still carries whatever the order bound to it before had set.
            if (myOrderData.getPayStatus() == 0) {
                myOrderListViewHolder.rtv_rightBtn1.setVisibility(View.VISIBLE);
                myOrderListViewHolder.rtv_rightBtn2.setVisibility(View.GONE);

                myOrderListViewHolder.rtv_rightBtn1.setText("查看订单");
                myOrderListViewHolder.rtv_rightBtn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
                        intent.putExtra("orderId", myOrderData.getOrderId());
                        startActivity(intent);
                    }
                });
            } else {
                myOrderListViewHolder.rtv_rightBtn1.setVisibility(View.VISIBLE);
                myOrderListViewHolder.rtv_rightBtn2.setVisibility(View.VISIBLE);
                // For paid orders the second button opens the detail screen, and the first button
                // is used for reviews instead.
                myOrderListViewHolder.rtv_rightBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
                        intent.putExtra("orderId", myOrderData.getOrderId());
                        startActivity(intent);
                    }
                });
                // One goods line with an appraisal time marks the whole order as reviewed. An
                // order with no goods lines counts as not reviewed and offers a review.
                boolean isReviewed = false;
                for (MyOrderData.OrderDetailBeansBean goodsData : myOrderData.getOrderDetailBeans()) {
                    if (goodsData.getAppraisalTime() != null) {
                        isReviewed = true;
                    }
                }
                if (isReviewed) {
                    myOrderListViewHolder.rtv_rightBtn1.setText("已评价");
                    // Clears any review listener left on this button by the order this holder
                    // showed before.
                    myOrderListViewHolder.rtv_rightBtn1.setOnClickListener(null);
                } else {
                    myOrderListViewHolder.rtv_rightBtn1.setText("发表评价");
                    myOrderListViewHolder.rtv_rightBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MyOrderActivity.this, OrderCommentActivity.class);
                            intent.putExtra("orderId", myOrderData.getOrderId());
                            startActivity(intent);
                        }
                    });
                }
            }

            // The goods views are rebuilt on every bind, since the holder may have shown a
            // different order.
            reloadGoodsList(myOrderData, myOrderListViewHolder.ll_goods_list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflaterView(R.layout.my_order_item, parent);
            return new MyOrderActivity.MyOrderListViewHolder(view);
        }

    }

    /**
     * Keeps the row's views found once, so binding doesn't search the layout again.
     */
    public class MyOrderListViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_goods_list;
        public RTextView rtv_rightBtn1;
        public RTextView rtv_rightBtn2;
        public TextView tv_order_num;
        public TextView tv_order_status;

        public MyOrderListViewHolder(View itemView) {
            super(itemView);
            ll_goods_list = itemView.findViewById(R.id.ll_goods_list);
            tv_order_num = itemView.findViewById(R.id.tv_order_num);
            tv_order_status = itemView.findViewById(R.id.tv_order_status);
            rtv_rightBtn1 = itemView.findViewById(R.id.rtv_rightBtn1);
            rtv_rightBtn2 = itemView.findViewById(R.id.rtv_rightBtn2);
        }
    }

    private void reloadGoodsList(MyOrderData myOrderData, LinearLayout llGoodsList) {
        // The container is reused across orders, so without clearing it the goods of a previously
        // bound order would stay above the new ones.
        llGoodsList.removeAllViews();
        for (int i = 0; i < myOrderData.getOrderDetailBeans().size(); i++) {
            final MyOrderData.OrderDetailBeansBean goodsData = myOrderData.getOrderDetailBeans().get(i);
            // Each goods line gets its own inflated view with no parent, and is attached by
            // addView at the end of the loop.
            View view = View.inflate(MyOrderActivity.this, R.layout.goods_item, null);
            ImageView imageView = view.findViewById(R.id.iv_img);
            ImageLoader.getInstance().displayImage(goodsData.getCommodityBean().getCommodityCover(), imageView, UtilsManager.getImageOption());
            TextView title = view.findViewById(R.id.tv_title);
            title.setText(goodsData.getCommodityBean().getCommodityName());
            // Theme tag 1 gives black text and any other value gives white; the price further down
            // is red in both cases.
            title.setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
            TextView sku = view.findViewById(R.id.tv_sku);
            // The SKU text joins color, standard and type name with commas. For example, "Red",
            // "M" and "Basic" give "Red,M,Basic".
            sku.setText(goodsData.getCommodityBean().getCommodityColor() + "," + goodsData.getCommodityBean().getStandard() + "," + goodsData.getCommodityBean().getTypeName());
            sku.setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
            TextView price = view.findViewById(R.id.tv_price);
            // The price is shown as the yuan sign followed by String.valueOf of the real price.
            price.setText("￥" + String.valueOf(goodsData.getCommodityBean().getRealPrice()));
            price.setTextColor(MyApplication.mcontext.getResources().getColor(R.color.redColor));
            TextView num = view.findViewById(R.id.tv_num);
            // The quantity is shown as "x" followed by the count, so a count of 2 reads "x2".
            num.setText("x" + goodsData.getSum());
            num.setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));

            llGoodsList.addView(view);
        }
    }

    @Override
    protected void onResume() {
        // onCreate doesn't load anything, so this is the first fetch. It also runs each time the
        // screen comes back, for example from the comment screen, reloading from page 1 so status
        // and review buttons are current.
        page = 1;
        refresh();
        super.onResume();
    }
}
