/*
 * Shows one order loaded from the server by the "orderId" intent extra and, while it is unpaid,
 * offers pay and delete actions. onCreate binds the views in initTitle, then reads the id and
 * calls refresh in initView, and finally registers a local receiver for "WXpayresult" broadcasts,
 * which onDestroy unregisters. refresh fills the header fields and rebuilds the goods rows from
 * the response's rspdata object. goToPay asks the server for signed payment fields and hands a
 * PayReq to the WeChat API held by MyApplication. The outcome comes back later as a broadcast; a
 * "0" result makes the receiver call refresh again so the shown status follows the payment.
 */
package com.fenmebex.kyy.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ruffian.library.widget.RTextView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.entity.MyOrderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
    /**
     * The filter, manager and receiver are created together in onCreate, and the receiver must be
     * unregistered through this same manager in onDestroy.
     */
    private IntentFilter intentFilter;
    private LocalBroadcastManager wxLocalBroadcastManager;
    private WXLocalReceiver wxLocalReceiver ;



    private TextView tv_order_state;
    private TextView tv_user_name;
    private TextView tv_user_phone;
    private TextView tv_user_address;
    private TextView tv_order_num;
    private TextView tv_total;
    private TextView tv_order_allnum;
    private LinearLayout ll_goods_list;
    private RelativeLayout rl_bottom_view;
    private RTextView rtv_pay,rtv_cancel;

    /**
     * Stays empty when the intent has no "orderId" extra, in which case refresh sends an empty
     * orderId to the server.
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTitle must run before initView: initView calls refresh, which touches rl_bottom_view
        // at once and writes into the other views bound in initTitle.
        setContentView(R.layout.activity_order_detail);
        initTitle();
        initView();

        // The "WXpayresult" action carries the payment outcome in its "result" extra, which
        // WXLocalReceiver reads.
        intentFilter = new IntentFilter();
        intentFilter.addAction("WXpayresult");
        wxLocalBroadcastManager = LocalBroadcastManager.getInstance(OrderDetailActivity.this);
        wxLocalReceiver = new WXLocalReceiver();
        wxLocalBroadcastManager.registerReceiver(wxLocalReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // After this call, payment broadcasts are no longer delivered to this activity.
        wxLocalBroadcastManager.unregisterReceiver(wxLocalReceiver);
        super.onDestroy();
    }

    private void initView(){
        if(getIntent().hasExtra("orderId")){
            orderId = getIntent().getStringExtra("orderId").toString();
        }
        refresh();
    }

    /**
     * Besides the title bar, this binds every order view that refresh and reloadGoodsList write
     * to.
     */
    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("订单详情");

        tv_order_state = (TextView) findViewById(R.id.tv_order_state);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        tv_user_address = (TextView) findViewById(R.id.tv_user_address);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_order_allnum = (TextView) findViewById(R.id.tv_order_allnum);
        rl_bottom_view = (RelativeLayout) findViewById(R.id.rl_bottom_view);
        rtv_pay = (RTextView) findViewById(R.id.rtv_pay);
        rtv_cancel = (RTextView) findViewById(R.id.rtv_cancel);
        ll_goods_list = (LinearLayout) findViewById(R.id.ll_goods_list);
    }

    /**
     * Asks for confirmation first. On confirm, it sends a "del" JSON request for this one order.
     * Code "200" closes the screen, any other code shows the server's msg, and a null response
     * shows the error text.
     */
    private void delOrder(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定删除该订单？");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final KProgressHUD hud = UtilsManager.showHud(OrderDetailActivity.this);
                List<String> ids = new ArrayList<String>();
                ids.add(orderId);
                HashMap<String, Object> requestParams = new HashMap<String, Object>();
                // "ids" is a list, so the body for order "A1" is {"ids":["A1"]}.
                requestParams.put("ids", ids);
                String paramsData = new Gson().toJson(requestParams);
                APIManager.sendJsonRequest(APIConst.order_del_action, paramsData,"del", new APIManager.RequestCallBack() {
                    @Override
                    public void onCompelte(JSONObject response, String e) {
                        // The spinner is dismissed before any branch, so it goes away on failure
                        // as well as on success.
                        hud.dismiss();
                        if(response ==null){
                            Log.e("出错了：",e);
                            Toast.makeText(OrderDetailActivity.this,e, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(response.getString("code").equals("200")){
                            Toast.makeText(OrderDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                            OrderDetailActivity.this.finish();
                        }else{
                            Toast.makeText(OrderDetailActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; with setCancelable(false), the two buttons
                    // are the only way out.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.create().show();
    }
    /**
     * The parameter shadows the orderId field; the pay button passes the field in.
     */
    private void goToPay(String orderId){
        final KProgressHUD hud = UtilsManager.showHud(this);
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("orderId", orderId);

        APIManager.post(APIConst.wxpay_post_action, requestParams, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String e) {
                hud.dismiss();
                if(response ==null){
                    Log.e("出错了：",e);
                    Toast.makeText(OrderDetailActivity.this,e, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(response.getString("code").equals("200")){
                    PayReq req = new PayReq();
                    // Every field except packageValue and extData is copied from rspdata. The
                    // payment result is not known here; it arrives later through the "WXpayresult"
                    // broadcast.
                    req.appId = response.getJSONObject("rspdata").getString("appid");
                    req.partnerId = response.getJSONObject("rspdata").getString("partnerid");
                    req.prepayId = response.getJSONObject("rspdata").getString("prepayid");
                    req.nonceStr = response.getJSONObject("rspdata").getString("noncestr");
                    req.timeStamp = response.getJSONObject("rspdata").getString("timestamp");
                    req.packageValue = "Sign=WXPay";
                    req.sign = response.getJSONObject("rspdata").getString("sign");
                    req.extData = "app data";

                    // Only starts the payment in WeChat; nothing on this screen changes until the
                    // broadcast arrives.
                    MyApplication.getInstance().api.sendReq(req);
                }else{
                    Toast.makeText(OrderDetailActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Hides the pay/cancel bar first, so it shows only when the fetched order is unpaid. For
     * example, after a successful payment the next refresh gets payStatus 1, and the bar stays
     * hidden.
     */
    private void refresh(){
        rl_bottom_view.setVisibility(View.GONE);
        final KProgressHUD hud = UtilsManager.showHud(this);
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("orderId", orderId);

        APIManager.get(APIConst.order_get_action, requestParams, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String e) {
                hud.dismiss();
                if(response ==null){
                    Log.e("出错了：",e);
                    Toast.makeText(OrderDetailActivity.this,e, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(response.getString("code").equals("200")){
                    String status = "";
                    // payStatus 0 gives 未支付 and shows the buttons. payStatus 1 with shipStatus 0
                    // gives 未发货. Any other combination, such as payStatus 1 with shipStatus 1,
                    // falls to 已发货. fastjson's getIntValue yields 0 for a missing key, so an order
                    // without payStatus counts as unpaid.
                    if(response.getJSONObject("rspdata").getIntValue("payStatus") == 0){
                        rl_bottom_view.setVisibility(View.VISIBLE);
                        status = "未支付";
                        // The listeners are set again on each unpaid refresh, replacing the
                        // earlier ones.
                        rtv_pay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToPay(orderId);
                            }
                        });
                        rtv_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delOrder();
                            }
                        });
                    }else
                    if(response.getJSONObject("rspdata").getIntValue("payStatus") == 1 && response.getJSONObject("rspdata").getIntValue("shipStatus") ==0){
                        status = "未发货";
                    }else{
                        status="已发货";
                    }
                    tv_order_state.setText(status);
                    tv_user_name.setText(response.getJSONObject("rspdata").getString("buyNickname"));
                    tv_user_phone.setText(response.getJSONObject("rspdata").getString("buyTel"));
                    tv_user_address.setText(response.getJSONObject("rspdata").getString("shippingAddress"));
                    tv_order_num.setText(response.getJSONObject("rspdata").getString("orderId"));
                    tv_total.setText("￥" + response.getJSONObject("rspdata").getString("orderPrice"));
                    // Counts entries in orderDetailBeans, not quantities: two lines with sum 3 and
                    // 1 show "共2件".
                    tv_order_allnum.setText("共" + response.getJSONObject("rspdata").getJSONArray("orderDetailBeans").size() + "件");

                    // The array is turned back into text and parsed into typed beans for
                    // reloadGoodsList.
                    List<MyOrderData.OrderDetailBeansBean> datas = JSONArray.parseArray(response.getJSONObject("rspdata").getJSONArray("orderDetailBeans").toString(), MyOrderData.OrderDetailBeansBean.class);
                    reloadGoodsList(datas, ll_goods_list);
                }else{
                    Toast.makeText(OrderDetailActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * 填充商品列表数据
     * */
    private void reloadGoodsList(List<MyOrderData.OrderDetailBeansBean> datas,LinearLayout layout){
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        layout.removeAllViews();
        for(int i = 0 ; i < datas.size();i++){
            MyOrderData.OrderDetailBeansBean item = datas.get(i);
            View v = View.inflate(this, R.layout.order_goods_item, null);
            ImageView iv_img = (ImageView) v.findViewById(R.id.iv_img);
            ImageLoader.getInstance().displayImage( item.getCommodityBean().getCommodityCover(), iv_img, UtilsManager.getImageOption());
            TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
            tv_title.setText(item.getCommodityBean().getCommodityName());
            // A theme tag of 1 gives black text and any other value gives white; only the price
            // below keeps a fixed red.
            tv_title.setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
            TextView tv_sku = (TextView) v.findViewById(R.id.tv_sku);
            // Joins colour, standard and type name with commas, e.g. "red", "XL", "T" gives
            // "red,XL,T".
            tv_sku.setText(item.getCommodityBean().getCommodityColor() + "," + item.getCommodityBean().getStandard() + "," + item.getCommodityBean().getTypeName());
            tv_sku.setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
            TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
            tv_price.setText("￥" + String.valueOf(item.getCommodityBean().getRealPrice()));
            tv_price.setTextColor(MyApplication.mcontext.getResources().getColor(R.color.redColor));
            TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
            // Shows the quantity of this line, e.g. sum 2 gives "x2".
            tv_num.setText("x" + item.getSum() );
            tv_num.setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
            TextView tv_freight = (TextView) v.findViewById(R.id.tv_freight);
            tv_freight.setText("运费：￥" + item.getCommodityBean().getCommodityFreight());
            tv_freight.setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
            layout.addView(v);
        }
    }
    //支付结果广播接收器 用于订单页面刷新
    class WXLocalReceiver extends BroadcastReceiver {
        /**
         * Acts after a 1000 ms delay on a new Handler bound to the thread running onReceive, so
         * the toast and refresh run there too. Only a result of "0" counts as success and triggers
         * refresh; any other value shows the failure toast and leaves the screen as it is.
         */
        @Override
        public void onReceive(final Context context,final Intent intent) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("支付结果",intent.getStringExtra("result").toString());
                    if(String.valueOf(intent.getStringExtra("result")).equals("0")){
                        Toast.makeText(OrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        //支付成功的话就刷新订单
                        refresh();
                    }else{
                        Toast.makeText(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 1000);
        }
    }
}
