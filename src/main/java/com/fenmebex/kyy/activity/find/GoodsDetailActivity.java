/*
 * Shows one commodity's detail page. It reads a commodityId from the launching intent, fetches the
 * item's fields and its banner pictures, and lets the user share the item, open its comments or
 * the shopping cart, and pick a quantity in a pop-up SKU panel. Every server call has the same
 * shape: show a progress HUD, send the request through APIManager, and dismiss the HUD in the
 * callback. A null response is logged and toasted; otherwise the code acts only when "code" is the
 * string "200", and toasts "msg" in any other case. The add-to-cart and buy-now buttons open the
 * same panel and record which one was pressed in showSkuType, and the panel's submit button reads
 * that value to choose between posting to the cart and checking out an order.
 */
package com.fenmebex.kyy.activity.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ruffian.library.widget.RImageView;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.activity.mine.OrderConfirmActivity;
import com.fenmebex.kyy.activity.mine.ShopCartActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsDetailActivity extends BaseActivity{

    private Banner banner;
    /**
     * Main-page text views, filled from the commodity detail response in refresh.
     */
    private TextView tv_goods_title,tv_goods_price,tv_origin_price,tv_freight,tv_last_num,tv_sale_num;
    private SubsamplingScaleImageView iv_goods_detail_img;
    private TextView tv_add_to_shopcart,tv_buy_now;
    private RelativeLayout rl_sku_bg_view;
    private ImageView iv_sku_delete;
    private RImageView riv_goods_img;
    /**
     * Views inside the SKU panel. The text of tv_goods_sku_num is the only place the chosen
     * quantity is kept, and addToShopCart and buyNow both read it from there.
     */
    private TextView tv_goods_sku_price,tv_goods_sku_stock,tv_goods_sku_info,tv_goods_sku_color_value,tv_goods_sku_size_value,tv_goods_sku_num,tv_goods_sku_add,tv_goods_sku_reduce,tv_submit;
    /**
     * Starts as an empty object so it is never null, and is replaced by the "rspdata" object of
     * each successful detail response.
     */
    private JSONObject resData = new JSONObject();
    /**
     * Stays empty when the intent has no "commodityId" extra. In that case no detail or picture
     * request is made, yet the comment, share, cart and buy actions still send the empty string.
     */
    private String commodityId = "";
    /**
     * Holds "addToShopCart" or "buyNow" once a bottom button has been pressed, and is empty until
     * then.
     */
    private String showSkuType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initTitle and initView, because both look up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        initTitle();
        initView();
    }

    private void initView() {
        // The detail and picture requests start only when the extra is present; their callbacks
        // write into the view fields assigned below.
        if (getIntent().hasExtra("commodityId")){
            commodityId = getIntent().getStringExtra("commodityId");
            refresh();
            refreshBanner();
        }
        banner = findViewById(R.id.top_banner);
        tv_goods_title = findViewById(R.id.tv_goods_title);
        tv_goods_price = findViewById(R.id.tv_goods_price);
        tv_origin_price = findViewById(R.id.tv_origin_price);
        tv_freight = findViewById(R.id.tv_freight);
        tv_last_num = findViewById(R.id.tv_last_num);
        tv_sale_num = findViewById(R.id.tv_sale_num);
        iv_goods_detail_img = findViewById(R.id.iv_goods_detail_img);
        // Opens the comment list for the same commodity by passing commodityId on under the same
        // key.
        findViewById(R.id.rl_goods_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsDetailActivity.this,CommentListActivity.class);
                intent.putExtra("commodityId",commodityId);
                startActivity(intent);
            }
        });
        tv_add_to_shopcart = findViewById(R.id.tv_add_to_shopcart);
        tv_add_to_shopcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which button opened the panel so that tv_submit's handler can choose the
                // action later.
                showSkuType = "addToShopCart";
                rl_sku_bg_view.setVisibility(View.VISIBLE);
            }
        });
        tv_buy_now = findViewById(R.id.tv_buy_now);
        tv_buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSkuType = "buyNow";
                rl_sku_bg_view.setVisibility(View.VISIBLE);
            }
        });
        // Hidden at start. The two bottom buttons show it and iv_sku_delete hides it again,
        // leaving the chosen quantity as it was.
        rl_sku_bg_view = findViewById(R.id.rl_sku_bg_view);
        rl_sku_bg_view.setVisibility(View.GONE);
        iv_sku_delete = findViewById(R.id.iv_sku_delete);
        iv_sku_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_sku_bg_view.setVisibility(View.GONE);
            }
        });
        riv_goods_img = findViewById(R.id.riv_goods_img);
        tv_goods_sku_price = findViewById(R.id.tv_goods_sku_price);
        tv_goods_sku_stock = findViewById(R.id.tv_goods_sku_stock);
        tv_goods_sku_info = findViewById(R.id.tv_goods_sku_info);
        tv_goods_sku_color_value = findViewById(R.id.tv_goods_sku_color_value);
        tv_goods_sku_size_value = findViewById(R.id.tv_goods_sku_size_value);
        tv_goods_sku_num = findViewById(R.id.tv_goods_sku_num);
        tv_goods_sku_add = findViewById(R.id.tv_goods_sku_add);
        tv_goods_sku_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the current text, so the count lives only in the view; for example "2"
                // becomes "3".
                int num = Integer.valueOf(tv_goods_sku_num.getText().toString());
                num++;
                tv_goods_sku_num.setText(String.valueOf(num));
            }
        });
        tv_goods_sku_reduce = findViewById(R.id.tv_goods_sku_reduce);
        tv_goods_sku_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 1 so the quantity never drops below one. From "2", one press gives "1";
                // a further press only shows a toast and leaves "1".
                int num = Integer.valueOf(tv_goods_sku_num.getText().toString());
                if (num==1){
                    Toast.makeText(GoodsDetailActivity.this,"数量不能为0",Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    num--;
                    tv_goods_sku_num.setText(String.valueOf(num));
                }
            }
        });
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both actions need a logged-in user; otherwise a toast is shown and no request is
                // sent.
                if (!UserInfo.sharedUserInfo().isLogin()){
                    Toast.makeText(GoodsDetailActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any value other than "addToShopCart", including the initial empty string, leads
                // to buyNow.
                if (showSkuType.equals("addToShopCart")){
                    addToShopCart();
                }else {
                    buyNow();
                }
            }
        });
    }

    /**
     * Wires the shared title bar: back closes the activity, and the two right-hand image slots
     * become the cart and share buttons.
     */
    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText("商城");
        ImageView shopCartImage = findViewById(R.id.r_img_1);
        shopCartImage.setVisibility(View.VISIBLE);
        shopCartImage.setImageResource(R.drawable.shopcart1);
        shopCartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart screen opens only for a logged-in user; anyone else just gets a toast.
                if (UserInfo.sharedUserInfo().isLogin()){
                    Intent intent = new Intent(GoodsDetailActivity.this, ShopCartActivity.class);
                    startActivity(intent);
                }else {
                    Toast.makeText(GoodsDetailActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The share button shows no HUD of its own; getShareInfo shows one while its request runs.
        ImageView shareImage = findViewById(R.id.r_img_2);
        shareImage.setVisibility(View.VISIBLE);
        shareImage.setImageResource(R.drawable.share);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareInfo();
            }
        });
    }

    /**
     * Asks the server for share content for this commodity and, when the code is "200", opens the
     * one-key share panel with it.
     */
    private void getShareInfo(){
        final KProgressHUD hud = UtilsManager.showHud(this);
        HashMap<String,String> params = new HashMap<>();
        params.put("commodityId",commodityId);
        APIManager.get(APIConst.share_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String error) {
                hud.dismiss();
                if (response == null){
                    Log.e("出错了：",error);
                    Toast.makeText(GoodsDetailActivity.this,error,Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.getString("code").equals("200")){
                    OnekeyShare oks = new OnekeyShare();
                    // Title, link and text come from the "rspdata" keys "title", "url" and
                    // "context". The same "url" serves as both the title link and the page link,
                    // and the image is the bundled logo resource.
                    oks.setTitle(response.getJSONObject("rspdata").getString("title"));
                    oks.setTitleUrl(response.getJSONObject("rspdata").getString("url"));
                    oks.setText(response.getJSONObject("rspdata").getString("context"));
                    oks.setImageData(BitmapFactory.decodeResource(getResources(),R.drawable.logo));
                    oks.setUrl(response.getJSONObject("rspdata").getString("url"));
                    oks.show(GoodsDetailActivity.this);
                }else {
                    Toast.makeText(GoodsDetailActivity.this,response.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Loads the commodity detail and fills both the main page and the SKU panel from one response,
     * so the panel's price, stock and spec text match the page.
     */
    private void refresh(){
        final KProgressHUD hud = UtilsManager.showHud(this);
        HashMap<String,String> params = new HashMap<>();
        params.put("commodityId",commodityId);
        APIManager.get(APIConst.commodity_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String error) {
                hud.dismiss();
                if (response == null){
                    Log.e("出错了：",error);
                    Toast.makeText(GoodsDetailActivity.this,error,Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.getString("code").equals("200")){
                    resData = response.getJSONObject("rspdata");
                    tv_goods_title.setText(resData.getString("commodityName"));
                    tv_goods_price.setText("￥"+resData.getString("realPrice"));
                    tv_origin_price.setText("￥"+resData.getString("originalPrice"));
                    // Freight is compared as text, so only the exact string "0.0" shows the
                    // free-freight label, while a value such as "12.5" is shown as "运费：12.5".
                    if (!resData.getString("commodityFreight").equals("0.0")){
                        tv_freight.setText("运费："+resData.getString("commodityFreight"));
                    }else {
                        tv_freight.setText("运费：免运费");
                    }
                    tv_last_num.setText("剩余："+resData.getString("commodityStock"));
                    tv_sale_num.setText("销量："+resData.getString("commoditySales"));
                    // Glide's downloadOnly yields a local File, and its absolute path is handed to
                    // ImageSource.uri. The view state is scale 1.0, centre point (0,0) and
                    // orientation 0.
                    Glide.with(getContext()).load(resData.getString("longPicture")).downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            iv_goods_detail_img.setImage(ImageSource.uri(resource.getAbsolutePath()),new ImageViewState(1.0f,new PointF(0.0f,0.0f),0));
                        }
                    });
                    // The panel's cover image is loaded through Universal Image Loader with the
                    // shared options from UtilsManager, unlike the Glide loads used elsewhere
                    // here.
                    ImageLoader.getInstance().displayImage(resData.getString("commodityCover"),riv_goods_img,UtilsManager.getImageOption());
                    tv_goods_sku_price.setText("￥"+resData.getString("realPrice"));
                    tv_goods_sku_stock.setText("库存"+resData.getString("commodityStock"));
                    // The summary line joins colour, standard and type name with semicolons; for
                    // example "Red", "XL" and "Shirt" give "Red;XL;Shirt".
                    tv_goods_sku_info.setText(resData.getString("commodityColor")+";"+resData.getString("standard")+";"+resData.getString("typeName"));
                    tv_goods_sku_color_value.setText(resData.getString("commodityColor"));
                    tv_goods_sku_size_value.setText(resData.getString("standard"));
                }else {
                    Toast.makeText(GoodsDetailActivity.this,response.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the commodity's pictures as page 1 with page size 10, and passes the "records" array
     * inside "rspdata" to setBannerData.
     */
    private void refreshBanner(){
        final KProgressHUD hud = UtilsManager.showHud(this);
        HashMap<String,String> params = new HashMap<>();
        params.put("commodityId",commodityId);
        params.put("pageNum","1");
        params.put("pageSize","10");
        APIManager.get(APIConst.commodity_pics_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String error) {
                hud.dismiss();
                if (response == null){
                    Log.e("出错了：",error);
                    Toast.makeText(GoodsDetailActivity.this,error,Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.getString("code").equals("200")){
                    // Reads the banner view into the field that setBannerData uses, just before
                    // that call.
                    banner = findViewById(R.id.top_banner);
                    setBannerData(response.getJSONObject("rspdata").getJSONArray("records"));
                }else {
                    Toast.makeText(GoodsDetailActivity.this,response.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the image list from each record's "picName" in array order, then configures and
     * starts the carousel. An empty array gives an empty list.
     */
    public void setBannerData(JSONArray array) {
        List<String> urlList = new ArrayList<>();
        for (int i = 0;i<array.size();i++){
            urlList.add(array.getJSONObject(i).getString("picName"));
        }
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages(urlList);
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
        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            // Slide clicks are received here with the slide's position in the image list.
            @Override
            public void OnBannerClick(int position) {
            }
        });
    }
    /**
     * Adapter that lets the banner library load each slide through Glide.
     */
    public class GlideImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The path is whatever object was put in the image list, which here is a picName
            // String.
            Glide.with(context).load(path).into(imageView);
        }
    }

    /**
     * Posts a JSON object with the commodityId, the panel quantity under "commoditySum" and the
     * logged-in user's id, for example {"commodityId":"42","commoditySum":"2","userId":"7"}. Every
     * value is serialised as a string because the map is String to String.
     */
    private void addToShopCart(){
        final KProgressHUD hud = UtilsManager.showHud(this);
        HashMap<String,String> body = new HashMap<>();
        body.put("commodityId",commodityId);
        body.put("commoditySum",tv_goods_sku_num.getText().toString());
        body.put("userId",UserInfo.sharedUserInfo().user_userId);
        Gson gson = new Gson();
        String json = gson.toJson(body);
        APIManager.sendJsonRequest(APIConst.shopping_cart_action, json, "post", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String error) {
                hud.dismiss();
                if (response == null){
                    Log.e("出错了：",error);
                    Toast.makeText(GoodsDetailActivity.this,error,Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.getString("code").equals("200")){
                    // Success only shows a toast; the SKU panel stays open with the same quantity.
                    Toast.makeText(GoodsDetailActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(GoodsDetailActivity.this,response.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks out a single item. The body is a JSON array holding one object, such as
     * [{"commodityId":"42","num":"2"}], so the quantity key here is "num" rather than
     * "commoditySum".
     */
    private void buyNow(){
        List<HashMap<String,String>> commoditysList = new ArrayList<>();
        HashMap<String,String> commodity = new HashMap<>();
        commodity.put("commodityId",commodityId);
        commodity.put("num",tv_goods_sku_num.getText().toString());
        commoditysList.add(commodity);
        final KProgressHUD hud = UtilsManager.showHud(this);
        Gson gson = new Gson();
        String json = gson.toJson(commoditysList);
        APIManager.sendJsonRequest(APIConst.check_order_action, json, "post", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String error) {
                hud.dismiss();
                if (response == null){
                    Log.e("出错了：",error);
                    Toast.makeText(GoodsDetailActivity.this,error,Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.getString("code").equals("200")){
                    Intent intent = new Intent(GoodsDetailActivity.this, OrderConfirmActivity.class);
                    // The whole response, not just rspdata, is serialised again with fastjson and
                    // passed as the "data" extra for OrderConfirmActivity to read.
                    intent.putExtra("data",JSON.toJSONString(response));
                    startActivity(intent);
                }else {
                    Toast.makeText(GoodsDetailActivity.this,response.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
