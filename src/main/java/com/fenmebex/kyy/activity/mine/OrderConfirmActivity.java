/*
 * Shows an order confirmation screen from a JSON string passed in the launching intent, lets the
 * user choose a shipping address, creates the order and then starts a WeChat payment for it.
 * onCreate reads the intent extras, fills the totals and item list, starts an address fetch and
 * registers a local receiver. Submitting creates the order through one of two endpoints, chosen by
 * whether cart ids were passed, and both paths hand the returned orderId to goToPay. goToPay
 * fetches payment parameters and sends a PayReq. The outcome comes back later as a "WXpayresult"
 * local broadcast. The shared addressId field is written by the address fetch and by the address
 * picker, and submit reads it.
 */
package com.fenmebex.kyy.activity.mine;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ruffian.library.widget.RTextView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.adapter.BaseRecyclerAdapter;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.entity.OrderConfirmData;
import com.fenmebex.kyy.entity.UserAddressData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderConfirmActivity extends BaseActivity {

    /**
     * Whenever the code changes these two cards it changes both together, making one visible and
     * the other gone.
     */
    private CardView cv_empty_address, cv_address;
    private TextView tv_address_name, tv_address_phone, tv_detail_address, tv_order_total,tv_total;
    private RecyclerView rv_order_confirm;
    private RTextView rtv_submit;
    /**
     * cartIds being non-empty selects the shopping-cart purchase path. data is the raw JSON
     * holding rspdata.totalPrice and rspdata.order. addressId stays empty until an address is
     * loaded or picked, and submit refuses to proceed while it is empty.
     */
    private String cartIds = "", data = "", addressId = "";
    /**
     * The filter, manager and receiver are kept as fields so that onDestroy can unregister the
     * same receiver instance that onCreate registered.
     */
    private IntentFilter intentFilter;
    private LocalBroadcastManager wxLocalBroadcastManager;
    private WXLocalReceiver wxLocalReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("确认订单");


        cv_empty_address = (CardView) findViewById(R.id.cv_empty_address);
        // Both cards open the address list with request code 100, which onActivityResult matches
        // before it accepts a returned address.
        cv_empty_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderConfirmActivity.this, UserAddressListActivity.class);
                intent.putExtra("signFrom", "OrderConfirmActivity");
                startActivityForResult(intent, 100);
            }
        });

        cv_address = (CardView) findViewById(R.id.cv_address);
        cv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderConfirmActivity.this, UserAddressListActivity.class);
                intent.putExtra("signFrom", "OrderConfirmActivity");
                startActivityForResult(intent, 100);
            }
        });

        tv_address_name = (TextView) findViewById(R.id.tv_address_name);
        tv_address_phone = (TextView) findViewById(R.id.tv_address_phone);
        tv_detail_address = (TextView) findViewById(R.id.tv_detail_address);
        tv_order_total = (TextView) findViewById(R.id.tv_order_total);
        tv_total= (TextView) findViewById(R.id.tv_total);

        // When the extra is absent, cartIds stays "", which routes submit to buyFromGoodsDetail.
        if (getIntent().hasExtra("cartIds")) {
            cartIds = getIntent().getStringExtra("cartIds");
        }

        data = getIntent().getStringExtra("data");

        Log.i("====+++====",data);


        // totalPrice is read as a string, converted to a double and formatted to two decimals, so
        // "12.5" is shown as "12.50". A missing or non-numeric value throws here and aborts
        // onCreate.
        tv_total.setText("合计：￥"+String.format("%.2f", Double.valueOf(JSON.parseObject(data).getJSONObject("rspdata").getString("totalPrice"))));
        tv_order_total.setText(String.format("%.2f", Double.valueOf(JSON.parseObject(data).getJSONObject("rspdata").getString("totalPrice"))));

        Log.i("aaaaaddd", cartIds + data);

        // The address request is asynchronous, so the item list below is built before its callback
        // fills in the address card.
        getUserAddress();

        rv_order_confirm = (RecyclerView) findViewById(R.id.rv_order_confirm);
        rv_order_confirm.setLayoutManager(new LinearLayoutManager(OrderConfirmActivity.this, LinearLayoutManager.VERTICAL, false));
        rv_order_confirm.setItemAnimator(new DefaultItemAnimator());

        // Each element of rspdata.order becomes one OrderConfirmData row in the list.
        List<OrderConfirmData> list = JSON.parseArray(JSON.parseObject(data).getJSONObject("rspdata").getJSONArray("order").toString(), OrderConfirmData.class);

        OrderConfirmRecyclerAdapter adapter = new OrderConfirmRecyclerAdapter(OrderConfirmActivity.this, list);
        rv_order_confirm.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Log.i("ttttt", list.toString());

        rtv_submit = (RTextView) findViewById(R.id.rtv_submit);
        rtv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // addressId is only set by a successful address fetch or a picked address, so this
                // blocks ordering until one of those has happened.
                if (addressId.equals("")) {
                    Toast.makeText(OrderConfirmActivity.this, "请先选择地址", Toast.LENGTH_SHORT).show();
                } else {

                    if (!cartIds.equals("")) {
                        buyFromShopCart();
                    } else {
                        buyFromGoodsDetail();
                    }
                }
            }
        });

        // Only broadcasts with the action "WXpayresult" sent through LocalBroadcastManager reach
        // WXLocalReceiver, and those stay within the app process.
        intentFilter = new IntentFilter();
        intentFilter.addAction("WXpayresult");

        wxLocalBroadcastManager = LocalBroadcastManager.getInstance(OrderConfirmActivity.this);
        wxLocalReceiver = new WXLocalReceiver();
        wxLocalBroadcastManager.registerReceiver(wxLocalReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // This unregisters the receiver registered at the end of onCreate, so a finished screen
        // gets no further payment results.
        wxLocalBroadcastManager.unregisterReceiver(wxLocalReceiver);
        super.onDestroy();
    }

    /**
     * 商品详情界面立即购买
     */
    private void buyFromGoodsDetail() {
        // Only the first element of rspdata.order is read, because this path orders a single
        // commodity with its quantity.
        JSONObject object = (JSONObject) JSON.parseObject(data).getJSONObject("rspdata").getJSONArray("order").get(0);

        final KProgressHUD hud = UtilsManager.showHud(OrderConfirmActivity.this);

        Map<String, String> map = new HashMap<>();
        map.put("shipId", addressId);
        map.put("commodityId", object.getJSONObject("commodity").getString("commodityId"));
        map.put("num", object.getString("num").toString());

        // A null obj means the request failed and err is shown. Code "200" passes the new orderId
        // straight to goToPay. Any other code shows the server's msg.
        APIManager.post(APIConst.order_buy_post_action, map, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject obj, String err) {
                hud.dismiss();

                if (obj == null) {
                    Log.e("出错了：", err);
                    Toast.makeText(OrderConfirmActivity.this, err, Toast.LENGTH_SHORT).show();
                } else {
                    if (obj.getString("code").equals("200")) {
                        goToPay(obj.getJSONObject("rspdata").getString("orderId"));
                    } else {
                        Toast.makeText(OrderConfirmActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Buys every cart entry in one order. cartIds is parsed as a JSON array and sent inside a JSON
     * body, so a cartIds value of "[3,7]" goes out as the array [3,7] next to shipId.
     */
    private void buyFromShopCart() {
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        map.put("shipId", addressId);
        map.put("cartIds", JSONObject.parseArray(cartIds));

        final KProgressHUD hud = UtilsManager.showHud(OrderConfirmActivity.this);
        String json = gson.toJson(map);
        Log.i("发送的数据", json);

        // Unlike the form-style post in buyFromGoodsDetail, this sends the Gson string as a JSON
        // body. The response is handled the same way.
        APIManager.sendJsonRequest(APIConst.order_post_action, json, "post", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject obj, String err) {
                hud.dismiss();

                if (obj == null) {
                    Log.e("出错了：", err);
                    Toast.makeText(OrderConfirmActivity.this, err, Toast.LENGTH_SHORT).show();
                } else {
                    if (obj.getString("code").equals("200")) {
                        goToPay(obj.getJSONObject("rspdata").getString("orderId"));
                    } else {
                        Toast.makeText(OrderConfirmActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 支付
     */
    private void goToPay(String orderId) {
        // Asks the server for payment parameters for the order just created. The payment result
        // does not come back through this callback.
        final KProgressHUD hud = UtilsManager.showHud(OrderConfirmActivity.this);


        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);

        APIManager.post(APIConst.wxpay_post_action, map, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject obj, String err) {
                hud.dismiss();

                if (obj == null) {
                    Log.e("出错了：", err);
                    Toast.makeText(OrderConfirmActivity.this, err, Toast.LENGTH_SHORT).show();
                } else {
                    if (obj.getString("code").equals("200")) {

                        // Each field is copied from rspdata into the PayReq. packageValue and
                        // extData are fixed strings.
                        PayReq req = new PayReq();
                        req.appId = obj.getJSONObject("rspdata").getString("appid");
                        req.partnerId = obj.getJSONObject("rspdata").getString("partnerid");
                        req.prepayId = obj.getJSONObject("rspdata").getString("prepayid");
                        req.nonceStr = obj.getJSONObject("rspdata").getString("noncestr");
                        req.timeStamp = obj.getJSONObject("rspdata").getString("timestamp");
                        req.packageValue = "Sign=WXPay";
                        req.sign = obj.getJSONObject("rspdata").getString("sign");
                        req.extData = "app data";
                        // The request goes out through the api object held by MyApplication.
                        // Completion is reported asynchronously as the "WXpayresult" broadcast
                        // handled by WXLocalReceiver.
                        MyApplication.getInstance().api.sendReq(req);
                    } else {
                        Toast.makeText(OrderConfirmActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 combined with result code 200 is accepted. Any other result, such
        // as the user backing out, leaves the current address and addressId unchanged.
        if (requestCode == 100 && resultCode == 200) {
            Log.i("address_Tag", data.getStringExtra("data"));
            // The picker returns the chosen address as a JSON string in the "data" extra, which is
            // parsed into UserAddressData.
            UserAddressData addressData = JSONObject.parseObject(data.getStringExtra("data"), UserAddressData.class);

            tv_address_name.setText(addressData.getBuyNickname());
            tv_address_phone.setText(addressData.getBuyTel());
            tv_detail_address.setText(addressData.getAddrPrefix() + " " + addressData.getAddrSuffix());
            // Storing the shipId here is what lets submit proceed.
            addressId = addressData.getShipId();

            cv_address.setVisibility(View.VISIBLE);
            cv_empty_address.setVisibility(View.GONE);
        }
    }

    private void getUserAddress() {
        // Loads the first page of at most 10 addresses and preselects one, so the user can submit
        // without opening the picker.
        final KProgressHUD hud = UtilsManager.showHud(OrderConfirmActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", "1");
        map.put("pageSize", "10");

        APIManager.get(APIConst.ships_get_action, map, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject obj, String err) {
                hud.dismiss();

                if (obj == null) {
                    Log.e("出错了：", err);
                    Toast.makeText(OrderConfirmActivity.this, err, Toast.LENGTH_SHORT).show();
                } else {
                    if (obj.getString("code").equals("200")) {
                        // With no addresses, the empty card is shown and addressId stays "", so
                        // tapping submit shows a prompt to pick an address first.
                        if (obj.getJSONObject("rspdata").getIntValue("total") == 0) {

                            cv_address.setVisibility(View.GONE);
                            cv_empty_address.setVisibility(View.VISIBLE);
                        } else {

                            // The index stays 0 if no record is flagged as default, so the first
                            // record is used.
                            Integer defaultIndex = 0;

                            List<UserAddressData> addressDataList = JSON.parseArray(obj.getJSONObject("rspdata").getJSONArray("records").toString(), UserAddressData.class);
                            // The loop keeps overwriting defaultIndex, so the last record flagged
                            // default wins. For example, flags 0,1,0 give index 1.
                            for (UserAddressData itemAddress : addressDataList) {
                                if(itemAddress.getIsDefault() == 1){
                                    defaultIndex = addressDataList.indexOf(itemAddress);
                                }
                            }

                            // The record at the chosen index is parsed again from the raw records
                            // array and then shown exactly as a picked address would be.
                            UserAddressData addressData = JSON.parseObject(obj.getJSONObject("rspdata").getJSONArray("records").get(defaultIndex).toString(), UserAddressData.class);

                            tv_address_name.setText(addressData.getBuyNickname());
                            tv_address_phone.setText(addressData.getBuyTel());
                            tv_detail_address.setText(addressData.getAddrPrefix() + " " + addressData.getAddrSuffix());
                            addressId = addressData.getShipId();

                            cv_address.setVisibility(View.VISIBLE);
                            cv_empty_address.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(OrderConfirmActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Binds one row per OrderConfirmData. The base class supplies getList() and inflaterView().
     */
    public class OrderConfirmRecyclerAdapter extends BaseRecyclerAdapter<OrderConfirmViewHolder, OrderConfirmData> {
        private Context mcontext;
        private List<OrderConfirmData> orderConfirmDataList;

        public OrderConfirmRecyclerAdapter(Context context, List<OrderConfirmData> modelList) {
            super(context, modelList);
            mcontext = context;
            orderConfirmDataList = modelList;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void bindHolderView(RecyclerView.ViewHolder holder, int position) {
            OrderConfirmViewHolder viewHolder = (OrderConfirmViewHolder) holder;
            // Each row reads only from its own entry at that position in the list passed to the
            // constructor.
            OrderConfirmData data = getList().get(position);

            ImageLoader.getInstance()
                    .displayImage(data.getCommodity().getCommodityCover(), viewHolder.iv_goods_img, UtilsManager.getImageOption());
            viewHolder.tv_goods_title.setText(data.getCommodity().getCommodityName());
            // The SKU line joins colour, standard and type name with commas, for example
            // "red,L,basic".
            viewHolder.tv_goods_sku.setText(data.getCommodity().getCommodityColor()+ "," + data.getCommodity().getStandard() +","+data.getCommodity().getTypeName());
            viewHolder.tv_goods_price.setText("￥" + data.getCommodity().getRealPrice());
            // The quantity is shown with an "x" prefix, so a num of 2 is shown as "x2".
            viewHolder.tv_goods_num.setText("x" + String.valueOf(data.getNum()));
            viewHolder.tv_goods_freight.setText("运费：￥" + data.getCommodity().getCommodityFreight());

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OrderConfirmViewHolder(inflaterView(R.layout.order_confirm_goods_list_item, parent));
        }
    }


    /**
     * Looks up the row's views once when the holder is created, so bindHolderView only sets their
     * contents.
     */
    public class OrderConfirmViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_goods_img;
        public TextView tv_goods_title, tv_goods_sku, tv_goods_price, tv_goods_num, tv_goods_freight;

        public OrderConfirmViewHolder(View v) {
            super(v);
            iv_goods_img = (ImageView) v.findViewById(R.id.iv_goods_img);
            tv_goods_title = (TextView) v.findViewById(R.id.tv_goods_title);
            tv_goods_sku = (TextView) v.findViewById(R.id.tv_goods_sku);
            tv_goods_price = (TextView) v.findViewById(R.id.tv_goods_price);
            tv_goods_num = (TextView) v.findViewById(R.id.tv_goods_num);
            tv_goods_freight = (TextView) v.findViewById(R.id.tv_goods_freight);
        }
    }

    /**
     * 微信支付完成后返回广播接收器
     */
    class WXLocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Handler() binds to the looper of the thread running onReceive, and the result is
            // handled 1000 ms after the broadcast arrives.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Log.i("支付结果", intent.getStringExtra("result").toString());
                    // Only the result string "0" counts as success: it shows a toast and closes
                    // this screen. Any other value shows the failure toast and leaves the screen
                    // open.
                    if (String.valueOf(intent.getStringExtra("result")).equals("0")) {

                        Toast.makeText(OrderConfirmActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();

                    } else {
                        Toast.makeText(OrderConfirmActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 1000);
        }
    }
}
