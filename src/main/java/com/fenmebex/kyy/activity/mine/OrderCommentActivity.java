/*
 * Shows one order's items so the user can write a review for each, then sends all reviews in one
 * request. initView reads the order id from the intent and calls refresh, whose callback parses
 * the order's item list and hands it to reloadGoodsList. That method builds one card per item in
 * code and refills commentList with each item's detail id and its live EditText. The title-bar
 * "发布" action calls submit, which reads the current text of every box at that moment. A progress
 * HUD shows during each request and is dismissed first thing in its callback.
 */
package com.fenmebex.kyy.activity.mine;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.ruffian.library.widget.RRelativeLayout;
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

/**
 * 发布评论
 * */
public class OrderCommentActivity extends BaseActivity {
    /**
     * Stays empty when the intent has no "orderId" extra, and refresh then sends that empty value
     * as the query parameter.
     */
    private String orderId = "";
    private LinearLayout ll_goods_list;
    /**
     * Each entry holds the item's detail id under "detailId" and the EditText view itself, not its
     * text, under "detailAppraisal". Until a load succeeds the list is empty, so an early submit
     * sends "[]".
     */
    private List<HashMap<String,Object>> commentList = new ArrayList<>();//detailId,评价输入框
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTitle must run before initView: it assigns ll_goods_list, which refresh's callback
        // passes to reloadGoodsList.
        setContentView(R.layout.activity_order_comment);
        initTitle();
        initView();
    }

    private void initView() {
        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId").toString();
        }
        refresh();
        TextView r_title_1 = findViewById(R.id.r_title_1);
        r_title_1.setVisibility(View.VISIBLE);
        // The right-hand title action is shown only here and relabelled as the publish button.
        r_title_1.setText("发布");
        r_title_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();//提交评论
            }
        });
    }

    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("发表评价");
        ll_goods_list = findViewById(R.id.ll_goods_list);
    }

    /**
     * Turns each commentList entry into a map of detail id and typed text, serializes the list
     * with Gson and sends it with PUT. Boxes left blank are sent as empty strings.
     */
    public void submit() {
        final KProgressHUD kProgressHUD = UtilsManager.showHud(this);
        //组装参数body
        List<HashMap<String,String>> body_list = new ArrayList<>();
        for (int i = 0; i < commentList.size(); i++) {
            HashMap<String, String> body = new HashMap<>();
            // The stored id is an Object, so toString gives its text form whatever type the bean
            // returns.
            body.put("detailId",commentList.get(i).get("detailId").toString());
            body.put("detailAppraisal",((EditText)commentList.get(i).get("detailAppraisal")).getText().toString());
            body_list.add(body);
        }
        // For two items this gives a JSON array such as
        // [{"detailId":"5","detailAppraisal":"good"},{"detailId":"6","detailAppraisal":""}].
        String body = new Gson().toJson(body_list);
        APIManager.sendJsonRequest(APIConst.order_detail_action, body, "put", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String e) {
                // Dismissed before any branch so the HUD closes on failure and success alike.
                kProgressHUD.dismiss();
                // A null result means the request itself failed; e carries the message shown to
                // the user.
                if (result == null) {
                    Log.e("出错了：", e);
                    Toast.makeText(OrderCommentActivity.this, e,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the code "200" counts as success and closes the screen. Any other code
                // shows the server's "msg" and keeps the typed reviews so the user can retry.
                if (result.getString("code").equals("200")) {
                    Toast.makeText(OrderCommentActivity.this, "评价成功",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    Toast.makeText(OrderCommentActivity.this, result.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Loads the order by orderId and, on code "200", rebuilds the item cards. On failure the list
     * stays as it was.
     */
    private void refresh() {
        final KProgressHUD kProgressHUD = UtilsManager.showHud(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId",orderId);
        APIManager.get(APIConst.order_get_action, params, new APIManager.RequestCallBack() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onCompelte(JSONObject result, String e) {
                kProgressHUD.dismiss();
                if (result == null) {
                    Log.e("出错了：", e);
                    Toast.makeText(OrderCommentActivity.this, e,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.getString("code").equals("200")) {
                    JSONObject rspdata = result.getJSONObject("rspdata");
                    // The items sit under rspdata.orderDetailBeans and are mapped onto
                    // OrderDetailBeansBean with fastjson.
                    List<MyOrderData.OrderDetailBeansBean> goodsList = JSONArray.parseArray(rspdata.getJSONArray("orderDetailBeans").toString(), MyOrderData.OrderDetailBeansBean.class);
                    reloadGoodsList(goodsList,ll_goods_list);
                }else {
                    Toast.makeText(OrderCommentActivity.this, result.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The JELLY_BEAN requirement comes from EditText.setBackground, which needs API 16.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void reloadGoodsList(List<MyOrderData.OrderDetailBeansBean> goodsList,
                                 LinearLayout goodsListView) {
        goodsListView.removeAllViews();
        // Density converts dp to pixels: at density 2.0 the 80dp image becomes 160 px and the
        // 200dp row 400 px.
        float scale = getApplication().getResources().getDisplayMetrics().density;
        // A fresh list drops the EditTexts of any earlier load, so only the boxes now on screen
        // are submitted.
        commentList = new ArrayList<>();
        for (int i = 0; i < goodsList.size(); i++) {
            MyOrderData.OrderDetailBeansBean orderDetailBeansBean = goodsList.get(i);
            RelativeLayout relativeLayout = new RelativeLayout(MyApplication.mcontext);
            // The 200dp height fits the content: 10dp top margin plus the 80dp image plus 10dp
            // bottom margin is 100dp, and the review box below adds another 100dp.
            RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(200 * scale));
            relativeLayout.setLayoutParams(rlp1);

            ImageView imageView = new ImageView(MyApplication.mcontext);
            // Ids are i*100+101 for the image and i*100+102 for the name, e.g. 101/102 for the
            // first item and 201/202 for the second. They only need to be unique within one row,
            // because the RelativeLayout rules below refer to them.
            imageView.setId(i*100+100+1);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)(80*scale), (int)(80*scale));
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlp.setMargins((int)(10*scale),(int)(10*scale),(int)(10*scale),(int)(10*scale));
            imageView.setLayoutParams(rlp);
            ImageLoader.getInstance().displayImage(orderDetailBeansBean.getCommodityBean().getCommodityCover(), imageView, UtilsManager.getImageOption());
            relativeLayout.addView(imageView);

            TextView textView1 = new TextView(MyApplication.mcontext);
            textView1.setId(i*100+100+2);
            textView1.setText(orderDetailBeansBean.getCommodityBean().getCommodityName());
            // A theme tag of 1 picks black text. Any other value picks white.
            textView1.setTextColor(getThemeTag()==1?
                    MyApplication.mcontext.getResources().getColor(R.color.blackColor):
                    MyApplication.mcontext.getResources().getColor(R.color.white));
            // setTextSize(float) takes sp, so the density factor is applied on top: at density 2.0
            // this gives 10sp.
            textView1.setTextSize(5*scale);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_TOP,imageView.getId());
            relativeParams.addRule(RelativeLayout.RIGHT_OF,imageView.getId());
            relativeParams.setMargins((int)(5*scale),(int)(5*scale),0,0);
            textView1.setLayoutParams(relativeParams);
            relativeLayout.addView(textView1);

            TextView textView2 = new TextView(MyApplication.mcontext);
            // Shows colour, standard and type joined by commas. A null field appears as the text
            // "null" through string concatenation.
            textView2.setText(orderDetailBeansBean.getCommodityBean().getCommodityColor()+","+
                    orderDetailBeansBean.getCommodityBean().getStandard()+","+
                    orderDetailBeansBean.getCommodityBean().getTypeName());
            textView2.setTextColor(getThemeTag()==1?
                    MyApplication.mcontext.getResources().getColor(R.color.blackColor):
                    MyApplication.mcontext.getResources().getColor(R.color.white));
            textView2.setTextSize((float) (3.5*scale));
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.RIGHT_OF,imageView.getId());
            // Placed to the right of the image and under the name, so its id is not needed by
            // anything else.
            relativeParams.addRule(RelativeLayout.BELOW,textView1.getId());
            relativeParams.setMargins((int)(5*scale),(int)(5*scale),0,0);
            textView2.setLayoutParams(relativeParams);
            relativeLayout.addView(textView2);

            TextView textView3 = new TextView(MyApplication.mcontext);
            textView3.setText("￥"+String.valueOf(orderDetailBeansBean.getCommodityBean().getRealPrice()));
            textView3.setTextColor(MyApplication.mcontext.getResources().getColor(R.color.redColor));
            textView3.setTextSize(5*scale);
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.RIGHT_OF,imageView.getId());
            // Price and the quantity below share the image's bottom edge, price beside the image
            // and quantity at the row's right edge.
            relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM,imageView.getId());
            relativeParams.setMargins((int)(5*scale),(int)(5*scale),0,0);
            textView3.setLayoutParams(relativeParams);
            relativeLayout.addView(textView3);

            TextView textView4 = new TextView(MyApplication.mcontext);
            textView4.setText("x"+orderDetailBeansBean.getSum());
            textView4.setTextColor(getThemeTag()==1?
                    MyApplication.mcontext.getResources().getColor(R.color.blackColor):
                    MyApplication.mcontext.getResources().getColor(R.color.white));
            textView4.setTextSize(4*scale);
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM,imageView.getId());
            relativeParams.setMargins(0,0,(int)(5*scale),0);
            textView4.setLayoutParams(relativeParams);
            relativeLayout.addView(textView4);

            // Rounded container with a 1-pixel gray border that frames the review box and sits
            // directly under the image.
            RRelativeLayout editBg = new RRelativeLayout(MyApplication.mcontext);
            editBg.getHelper().setCornerRadius(10);
            editBg.getHelper().setBorderColorNormal(MyApplication.mcontext.getResources().getColor(R.color.grayColor));
            editBg.getHelper().setBorderWidthNormal(1);
            RelativeLayout.LayoutParams editBgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (100*scale));
            editBgParams.addRule(RelativeLayout.BELOW,imageView.getId());
            editBgParams.setMargins((int)(5*scale),0,(int)(5*scale),0);
            editBg.setLayoutParams(editBgParams);

            EditText editText = new EditText(MyApplication.mcontext);
            // Top gravity starts typing at the top of the tall box rather than at its vertical
            // middle.
            editText.setGravity(Gravity.TOP);
            // Removing the default EditText background leaves only the container's border visible.
            editText.setBackground(null);
            editText.setHint("请输入您的评价");
            editText.setHintTextColor(MyApplication.mcontext.getResources().getColor(R.color.grayColor));
            editText.setTextSize(4*scale);
            editText.setTextColor(getThemeTag()==1?
                    MyApplication.mcontext.getResources().getColor(R.color.blackColor):
                    MyApplication.mcontext.getResources().getColor(R.color.white));
            RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The 5dp inner margins keep the text off the rounded border.
            editTextParams.setMargins((int) (5*scale),(int) (5*scale),(int) (5*scale),(int) (5*scale));
            editText.setLayoutParams(editTextParams);

            editBg.addView(editText);

            relativeLayout.addView(editBg);

            // The EditText reference is stored so text typed later is read at submit time. Entries
            // follow goodsList order, one for each item.
            HashMap<String, Object> commentEntry = new HashMap<>();
            commentEntry.put("detailId",orderDetailBeansBean.getDetailId());
            commentEntry.put("detailAppraisal",editText);
            commentList.add(commentEntry);

            goodsListView.addView(relativeLayout);
        }
    }
}
