/*
 * Shows the user's shopping cart as a paged list with pull-to-refresh and load-more. The user can
 * tick items, change quantities, delete ticked items and send ticked items on to order
 * confirmation. onCreate wires the list, the refresh controls and the bottom-bar buttons. refresh
 * fetches a page into the shopCartData list, and the inner adapter renders each row and edits
 * those same ShopCartData objects. Every change to a choice or quantity ends in countTotal, which
 * rebuilds the total label from shopCartData, and onResume reloads from page 1 each time the
 * screen returns.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.entity.ShopCartData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartActivity extends BaseActivity {
    private RecyclerView rv_shop_cart;
    /**
     * 1-based page index sent as pageNum. Refresh gestures, deletes and onResume reset it to 1;
     * load-more raises it, and a load-more that gets no response lowers it again.
     */
    public int page = 1;
    /**
     * Replaced by a new list on every page-1 load, so code must read it through this field rather
     * than keep an older reference; countTotal and the click handlers do so.
     */
    private List<ShopCartData> shopCartData=new ArrayList<>();
    private ShopCartRecyclerAdapter shopCartRecyclerAdapter;
    private RefreshLayout refreshLayout;//下拉列表刷新控制器;
    private TextView tv_total;
    private ImageView iv_all_choose;
    /**
     * Bottom bar holding the total and the action buttons, hidden whenever the loaded cart is
     * empty.
     */
    private RelativeLayout rl_bottom_view;

    /**
     * Only finds views and attaches listeners; no data is requested here. The first load comes
     * from onResume, which runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_shop_cart,null);
        rl_bottom_view=findViewById(R.id.rl_bottom_view);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopCartActivity.this.finish();
            }
        });
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("购物车");
        rv_shop_cart = findViewById(R.id.rv_shop_cart);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ShopCartActivity.this, LinearLayoutManager.VERTICAL, false);
        rv_shop_cart.setLayoutManager(layoutManager);
        rv_shop_cart.setItemAnimator(new DefaultItemAnimator());
        //刷新控制
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));//设置头部
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));//设置底部
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                refresh();
            }

        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is advanced before the request; refresh steps it back if no response
                // arrives, so the same page is asked for again.
                page++;

                refresh();
            }
        });
        tv_total=findViewById(R.id.tv_total);
        iv_all_choose=findViewById(R.id.iv_all_choose);
        findViewById(R.id.rl_choose_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. If every row is already chosen, all are cleared and the
                // unchosen icon is shown; otherwise all rows are chosen. With an empty list isAll
                // stays true, so only the icon changes.
                boolean isAll=true;
                for (int i=0;i<shopCartData.size();i++){
                    if (!shopCartData.get(i).isIsChoose()){
                        isAll=false;
                    }
                }
                if (isAll){
                    iv_all_choose.setImageResource(R.drawable.no_choose);
                }else {
                    iv_all_choose.setImageResource(R.drawable.choose);
                }
                for (int i=0;i<shopCartData.size();i++){
                    shopCartData.get(i).setIsChoose(!isAll);
                }
                shopCartRecyclerAdapter.notifyDataSetChanged();
                countTotal();
            }
        });
        findViewById(R.id.rtv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the cart ids of the chosen rows, which are sent as a JSON body of the
                // form {"ids":[...]} with the "del" method.
                List<String> ids=new ArrayList<>();
                for (ShopCartData s:shopCartData){
                    if (s.isIsChoose()){
                        ids.add(s.getCartId());
                    }
                }
                if (ids.size()==0){
                    Toast.makeText(ShopCartActivity.this,"请先选择商品",Toast.LENGTH_SHORT).show();
                    return;
                }
                final KProgressHUD hud = UtilsManager.showHud(ShopCartActivity.this);
                Map<String, Object> params = new HashMap<>();
                params.put("ids", ids);
                String jsonStr = new Gson().toJson(params);
                APIManager.sendJsonRequest(APIConst.shopping_cart_del_action, jsonStr, "del", new APIManager.RequestCallBack() {
                    @Override
                    public void onCompelte(JSONObject info, String errMsg) {
                        hud.dismiss();
                        if (info == null) {
                            Log.e("出错了：", errMsg);
                            Toast.makeText(ShopCartActivity.this,errMsg,Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // After a successful delete the cart is reloaded from page 1 instead of
                        // rows being removed locally, so both the list and the total come from the
                        // server.
                        if (info.getString("code").equals("200")){
                            page=1;
                            refresh();
                            Toast.makeText(ShopCartActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(ShopCartActivity.this,info.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        findViewById(R.id.rtv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two parallel lists are built. paramList holds commodityId and the quantity as a
                // string for each chosen row, for the order check, and cartIds keeps the matching
                // cart ids for the next screen. Example: row A chosen with quantity 2 and row B
                // unchosen gives a body of [{"commodityId":A's id,"num":"2"}].
                List<String> cartIds=new ArrayList<>();
                List<Map<String, String>> paramList = new ArrayList<>();
                for (ShopCartData s:shopCartData){
                    if (s.isIsChoose()){
                        cartIds.add(s.getCartId());
                        Map<String, String> param=new HashMap<>();
                        param.put("commodityId",s.getCommodityId());
                        param.put("num",String.valueOf(s.getCommoditySum()));
                        paramList.add(param);
                    }
                }
                if (paramList.size()==0){
                    Toast.makeText(ShopCartActivity.this,"请先选择商品",Toast.LENGTH_SHORT).show();
                    return;
                }
                final KProgressHUD hud = UtilsManager.showHud(ShopCartActivity.this);
                String jsonStr = new Gson().toJson(paramList);
                APIManager.sendJsonRequest(APIConst.check_order_action, jsonStr, "post", new APIManager.RequestCallBack() {
                    @Override
                    public void onCompelte(JSONObject info, String errMsg) {
                        hud.dismiss();
                        if (info == null) {
                            Log.e("出错了：", errMsg);
                            Toast.makeText(ShopCartActivity.this,errMsg,Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (info.getString("code").equals("200")){
                            // The whole check response and the cart id list are passed as JSON
                            // strings in the extras "data" and "cartIds".
                            Intent intent = new Intent(ShopCartActivity.this, OrderConfirmActivity.class);
                            intent.putExtra("data", JSON.toJSONString(info));
                            intent.putExtra("cartIds", JSON.toJSONString(cartIds));
                            startActivity(intent);
                        }else {
                            Toast.makeText(ShopCartActivity.this,info.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads one page of ten cart entries. For page 1 a fresh list and adapter are made first, so
     * old rows disappear while the request runs. No response ends the running gesture as failed. A
     * response whose code is not "200" ends it as successful, and for load-more it also flags that
     * no more data remains.
     */
    private void refresh() {
        final KProgressHUD hud = UtilsManager.showHud(ShopCartActivity.this);
        if (page==1){
            shopCartData=new ArrayList<>();
            shopCartRecyclerAdapter = new ShopCartRecyclerAdapter(this, shopCartData);
            rv_shop_cart.setAdapter(shopCartRecyclerAdapter);
            shopCartRecyclerAdapter.notifyDataSetChanged();
        }
        Map<String, String>params=new HashMap<>();
        params.put("pageNum",page+"");
        params.put("pageSize","10");
        APIManager.get(APIConst.shopping_carts_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject info, String errMsg) {
                hud.dismiss();
                if (info == null) {
                    Log.e("出错了：", errMsg);
                    Toast.makeText(ShopCartActivity.this,errMsg,Toast.LENGTH_SHORT).show();
                    // The gesture that started the request is ended, and a failed page is asked
                    // for again by the next load-more.
                    if (page==1){
                        refreshLayout.finishRefresh(0, false, null);
                    }else {
                        page--;
                        refreshLayout.finishLoadMore(0,false,false);
                    }
                    return;
                }
                // Both indicators are closed here, whichever gesture started this request.
                if (info.getString("code").equals("200")){
                    refreshLayout.finishRefresh(0);
                    refreshLayout.finishLoadMore(0);
                    if (info.getJSONObject("rspdata")!=null){
                        // Rows come from rspdata.records. If rspdata is absent the list is left as
                        // it was, but the total and the bottom bar are still updated below.
                        List<ShopCartData> dataList = JSONArray.parseArray(info.getJSONObject("rspdata").getJSONArray("records").toString(), ShopCartData.class);
                        shopCartData.addAll(dataList);
                        // The adapter made for page 1 wraps this list, so a later page is only
                        // appended to it and the rows shown stay where they are.
                        shopCartRecyclerAdapter.notifyDataSetChanged();
                    }
                    countTotal();
                    // An empty cart after loading hides the total and actions, since there is
                    // nothing to choose, delete or submit.
                    if (shopCartData.size()==0){
                        rl_bottom_view.setVisibility(View.GONE);
                    }else {
                        rl_bottom_view.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (page==1){
                        refreshLayout.finishRefresh(0, true, null);
                    }else {
                        refreshLayout.finishLoadMore(0,true,true);
                    }
                }
            }
        });
    }
    /**
     * Caches the views of one shop_cart_item row so that binding does not look them up again.
     */
    public class ShopCartViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_choose_img, iv_goods_img;
        public TextView tv_goods_title, tv_goods_sku, tv_goods_price, tv_add_btn, tv_num, tv_reduce_btn;

        public ShopCartViewHolder(View itemView) {
            super(itemView);
            iv_choose_img=itemView.findViewById(R.id.iv_choose_img);
            iv_goods_img=itemView.findViewById(R.id.iv_goods_img);
            tv_goods_title=itemView.findViewById(R.id.tv_goods_title);
            tv_goods_sku=itemView.findViewById(R.id.tv_goods_sku);
            tv_goods_price=itemView.findViewById(R.id.tv_goods_price);
            tv_add_btn=itemView.findViewById(R.id.tv_add_btn);
            tv_num=itemView.findViewById(R.id.tv_num);
            tv_reduce_btn=itemView.findViewById(R.id.tv_reduce_btn);
        }
    }

    /**
     * The adapter keeps the list it is given, which is the same instance the activity edits, so
     * choice and quantity changes made here are seen by countTotal.
     */
    public class ShopCartRecyclerAdapter extends BaseRecyclerAdapter<ShopCartViewHolder, ShopCartData> {
        private Context mcontext;
        private List<ShopCartData> shopCartDataList;
        public ShopCartRecyclerAdapter(Context context, List<ShopCartData> list) {
            super(context, list);
            mcontext = context;
            shopCartDataList=list;
        }

        /**
         * Sets the row's content and attaches new listeners on every bind. Each listener captures
         * this row's ShopCartData object and the position it had when bound.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void bindHolderView(RecyclerView.ViewHolder holder, int position) {
            ShopCartViewHolder viewHolder = (ShopCartViewHolder) holder;
            final ShopCartData shopCartData = getList().get(position);
            if (shopCartData.isIsChoose()){
                viewHolder.iv_choose_img.setImageResource(R.drawable.choose);
            }else {
                viewHolder.iv_choose_img.setImageResource(R.drawable.no_choose);
            }
            viewHolder.iv_choose_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the toggle the select-all icon is worked out again from the whole
                    // list. Ticking the last unchosen row therefore lights it, and unticking any
                    // row clears it.
                    shopCartData.setIsChoose(!shopCartData.isIsChoose());
                    notifyItemChanged(position);
                    countTotal();
                    boolean isAll=true;
                    for (int i=0;i<shopCartDataList.size();i++){
                        if (!shopCartDataList.get(i).isIsChoose()){
                            isAll=false;
                        }
                    }
                    if (isAll){

                        iv_all_choose.setImageResource(R.drawable.choose);
                    }else {

                        iv_all_choose.setImageResource(R.drawable.no_choose);
                    }
                }
            });
            ImageLoader.getInstance().displayImage(shopCartData.getCommodityBean().getCommodityCover(), viewHolder.iv_goods_img, UtilsManager.getImageOption());
            viewHolder.tv_goods_title.setText(shopCartData.getCommodityBean().getCommodityName());
            // Shown as color, standard and type name joined by commas.
            viewHolder.tv_goods_sku.setText(shopCartData.getCommodityBean().getCommodityColor()+","+shopCartData.getCommodityBean().getStandard()+","+shopCartData.getCommodityBean().getTypeName());
            viewHolder.tv_goods_price.setText("￥"+shopCartData.getCommodityBean().getRealPrice()+"");
            viewHolder.tv_num.setText(String.valueOf(shopCartData.getCommoditySum()));
            viewHolder.tv_add_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the server to set the quantity to the current count plus one. The local
                    // count changes only on "200", so a failed request leaves the shown number as
                    // it was. Example: a count of 2 sends "3", and on success the row shows 3 and
                    // the total is recomputed.
                    final KProgressHUD hud = UtilsManager.showHud(mcontext);
                    Map<String, Object> params = new HashMap<>();
                    params.put("cartId", shopCartData.getCartId());
                    params.put("commodityId", shopCartData.getCommodityId());
                    params.put("commoditySum", String.valueOf(shopCartData.getCommoditySum()+1));
                    params.put("userId", UserInfo.sharedUserInfo().user_userId);
                    String jsonStr = new Gson().toJson(params);
                    APIManager.sendJsonRequest(APIConst.shopping_cart_put_action, jsonStr, "put", new APIManager.RequestCallBack() {
                        @Override
                        public void onCompelte(JSONObject info, String errMsg) {
                            hud.dismiss();
                            if (info == null) {
                                Log.e("出错了：", errMsg);
                                Toast.makeText(mcontext,errMsg,Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (info.getString("code").equals("200")){
                                shopCartData.setCommoditySum(shopCartData.getCommoditySum()+1);
                               notifyItemChanged(position);
                                countTotal();
                            }else {
                              Toast.makeText(mcontext,info.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            viewHolder.tv_reduce_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final KProgressHUD hud = UtilsManager.showHud(mcontext);
                    // The lower bound of 1 is checked before any request is sent; the progress HUD
                    // just opened is closed at once in that case.
                    if (shopCartData.getCommoditySum()==1){
                        hud.dismiss();
                        Toast.makeText(mcontext,"数量不能少于1",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("cartId", shopCartData.getCartId());
                    params.put("commodityId", shopCartData.getCommodityId());
                    // As with add, the local count is lowered only after the server accepts the
                    // new value, for example from 3 to 2.
                    params.put("commoditySum", String.valueOf(shopCartData.getCommoditySum()-1));
                    params.put("userId", UserInfo.sharedUserInfo().user_userId);
                    String jsonStr = new Gson().toJson(params);
                    APIManager.sendJsonRequest(APIConst.shopping_cart_put_action, jsonStr, "put", new APIManager.RequestCallBack() {
                        @Override
                        public void onCompelte(JSONObject info, String errMsg) {
                            hud.dismiss();
                            if (info == null) {
                                Log.e("出错了：", errMsg);
                                Toast.makeText(mcontext,errMsg,Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (info.getString("code").equals("200")){
                                shopCartData.setCommoditySum(shopCartData.getCommoditySum()-1);
                               notifyItemChanged(position);
                                countTotal();
                            }else {
                                Toast.makeText(mcontext,info.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout, so viewType is not used.
            View view = inflaterView(R.layout.shop_cart_item, parent);
            return new ShopCartViewHolder(view);
        }
    }
    /**
     * Sums (realPrice + freight) × quantity over the chosen rows only. Example: price 12.5,
     * freight 2 and quantity 3 give 37.5 + 6 = 43.5, shown as "总额：￥43.50". With no chosen rows or
     * an empty list it shows ￥0.00.
     */
    public void countTotal(){
        Double total=0.0;
        for (int i=0;i<shopCartData.size();i++){
            ShopCartData s=shopCartData.get(i);
            if (s.isIsChoose()){
                total+=(s.getCommodityBean().getRealPrice()*s.getCommoditySum())+s.getCommodityBean().getCommodityFreight()*s.getCommoditySum();
            }
        }
        tv_total.setText("总额："+"￥"+ String.format("%.2f", total));
    }

    @Override
    protected void onResume() {
        // Reloads the cart from page 1 on every return to the screen and resets the select-all
        // icon to unchosen before the data arrives.
        page=1;
        refresh();
        iv_all_choose.setImageResource(R.drawable.no_choose);
        super.onResume();
    }
}
