/*
 * Each change to the product list, and each return to this screen, reloads from page 1 through
 * refresh. That call swaps in a new empty list and adapter before the server replies, while
 * load-more raises page and appends to the same list. Adding takes two requests in order: a GET
 * with the typed model that answers with a productId, then a PUT that activates that id. Deleting
 * sends one id after a confirm dialog. Each row can also start the Bluetooth connect flow when its
 * product type is 1.
 */
package com.fenmebex.kyy.activity.mine;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.ruffian.library.widget.RTextView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenmebex.kyy.Ble.BleManager;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.adapter.BaseRecyclerAdapter;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.entity.MyProductData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的产品
 *
 * Product list screen: it shows the user's products page by page, adds a product by its
 * mattress model, and deletes a product after the user confirms.
 */
public class MyProductActivity extends BaseActivity {

    /**
     * Rebuilt in refresh each time page is 1; later pages are appended to the list this adapter
     * was given.
     */
    private MyProductListRecyclerAdapter myProductListRecyclerAdapter;
    private RecyclerView rv_user_product;
    /**
     * Next page to request, counted from 1. Pull-to-refresh, onResume, a successful add and a
     * successful delete set it to 1, and load-more raises it. refresh lowers it again if a later
     * page fails, so that page is asked for again.
     */
    public int page = 1;
    /**
     * Replaced by a new empty list on every page-1 load; later pages are appended to it.
     */
    private List<MyProductData> myProductData = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private ImageView iv_r_img_1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_my_product, null);


        //点击后事件 返回
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyProductActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("我的产品");


        rv_user_product = (RecyclerView) findViewById(R.id.rv_user_product);
        rv_user_product.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_user_product.setItemAnimator(new DefaultItemAnimator());


        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // The header and footer supply the pull-down refresh and pull-up load-more gestures
        // handled by the two listeners below.
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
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
                // Raised before the request; if the request fails, refresh lowers it again, e.g. a
                // failed page 3 sets page back to 2.
                page++;
                refresh();
            }
        });


        iv_r_img_1 = (ImageView) findViewById(R.id.r_img_1);
        iv_r_img_1.setVisibility(View.VISIBLE);
        // A theme tag of 1 picks the day icon; any other value picks the night icon.
        iv_r_img_1.setImageResource(getThemeTag() == 1 ? R.drawable.add_day : R.drawable.add_night);
        //新增产品点击事件
        iv_r_img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddProductDialog();
            }
        });

    }

    // 新增弹出窗
    private void showAddProductDialog() {
        // The dialog has one text field whose text reaches addNewProduct through the input
        // callback; the positive-button handler adds nothing to that.
        new MaterialDialog.Builder(MyProductActivity.this)
                .title("提示")
                .content("请输入床垫型号")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("请输入", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        Log.i("AddProduct", "输入的是：" + input);
                        addNewProduct(input.toString());
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })
                .show();
    }

    // 设备新增
    private void addNewProduct(String productNo) {
        // Only an exactly empty string is refused; text made of spaces is sent as typed.
        if ("".equals(productNo)) {
            Toast.makeText(this, "请输入床垫型号", Toast.LENGTH_SHORT).show();
        } else {
            // The progress HUD is shown before the request and dismissed first thing in the
            // callback, on failure and success alike.
            KProgressHUD hud = UtilsManager
                    .showHud(this);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("productNo", productNo);
            // On code "200" the reply carries the new product's id in rspdata.productId, which
            // starts activation; any other code shows the server's msg and stops there.
            APIManager.get(APIConst.product_action, map, new APIManager.RequestCallBack() {
                @Override
                public void onCompelte(JSONObject event, String errMsg) {
                    hud.dismiss();
                    // A null event means no usable reply came back; errMsg holds the reason shown
                    // to the user.
                    if (event == null) {
                        Log.e("出错了：", errMsg);
                        Toast.makeText(MyProductActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (event.getString("code").equals("200")) {
                        // 新增成功...开始进行最后绑定
                        activationProduct(event.getJSONObject("rspdata").getString("productId"));
                    } else {
                        Toast.makeText(MyProductActivity.this, event.getString("msg").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Second step of adding: it sends the id as a JSON body with the "put" method, and only a
     * "200" reply counts as added and reloads the list.
     */
    private void activationProduct(String productId) {
        KProgressHUD hud = UtilsManager
                .showHud(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("productId", productId);
        // Gson turns the one-entry map into a JSON object such as {"productId":"42"}.
        String json = new Gson().toJson(map);
        APIManager.sendJsonRequest(APIConst.product_activation_action, json, "put", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject event, String errMsg) {
                hud.dismiss();
                if (event == null) {
                    Log.e("出错了：", errMsg);
                    Toast.makeText(MyProductActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (event.getString("code").equals("200")) {
                    Toast.makeText(MyProductActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    // As after a delete, the list restarts from page 1 to show the new product.
                    page = 1;
                    refresh();
                } else {
                    Toast.makeText(MyProductActivity.this, event.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Loads one page of ten products. On page 1 the old rows vanish before the reply arrives,
     * because an empty list and a new adapter are swapped in first; later pages keep the rows
     * already shown. Every path through the callback ends the running refresh or load-more
     * gesture.
     */
    private void refresh() {
        KProgressHUD hud = UtilsManager
                .showHud(this);

        if (page == 1) {
            myProductData = new ArrayList<>();
            myProductListRecyclerAdapter = new MyProductListRecyclerAdapter(this, myProductData);
            rv_user_product.setAdapter(myProductListRecyclerAdapter);
            myProductListRecyclerAdapter.notifyDataSetChanged();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        // The page number goes as a decimal string, e.g. "3", with a fixed page size of 10.
        map.put("pageNum", "" + page);
        map.put("pageSize", "10");
        APIManager.get(APIConst.products_action, map, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject event, String errMsg) {
                hud.dismiss();
                if (event == null) {
                    Log.e("出错了：", errMsg);
                    Toast.makeText(MyProductActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    // The gesture that started the request is ended, and a failed page is asked
                    // for again by the next load-more.
                    if (page == 1) {
                        refreshLayout.finishRefresh(0, false, null);
                    } else {
                        page--;
                        refreshLayout.finishLoadMore(0, false, false);
                    }
                    return;
                }
                if (event.getString("code").equals("200")) {
                    // Both gestures are finished because one callback serves both refresh and
                    // load-more.
                    refreshLayout.finishRefresh(0);
                    refreshLayout.finishLoadMore(0);

                    // 解析记录并追加到列表
                    List<MyProductData> res = JSONArray.parseArray(event.getJSONObject("rspdata").getJSONArray("records").toString(), MyProductData.class);
                    // On page 1 the list was just emptied, so after this it holds only the new
                    // page. On later pages the new records follow the earlier ones, in the
                    // adapter made for page 1, so the rows shown stay where they are.
                    myProductData.addAll(res);
                    myProductListRecyclerAdapter.notifyDataSetChanged();

                } else {
                    // A non-200 reply leaves page as it is. On a later page the footer is finished
                    // with noMoreData set to true, so no further pages are offered.
                    if (page == 1) {
                        refreshLayout.finishRefresh(0, true, null);
                    } else {
                        refreshLayout.finishLoadMore(0, true, true);
                    }
                }
            }
        });
    }


    //删除弹出窗
    private void delProduct(String productId) {

        // The dialog cannot be cancelled, so only its two buttons close it. Confirming sends
        // {"ids":[productId]}, a one-element list, with the "del" method, and a "200" reply
        // reloads from page 1.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定删除该产品？");
        builder.setCancelable(false);
        //确定删除
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                KProgressHUD hud = UtilsManager
                        .showHud(MyProductActivity.this);
                List<String> idsList = new ArrayList<>();
                idsList.add(productId);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ids", idsList);
                String json = new Gson().toJson(map);

                APIManager.sendJsonRequest(APIConst.product_clear_action, json, "del", new APIManager.RequestCallBack() {
                    @Override
                    public void onCompelte(JSONObject event, String errMsg) {
                        hud.dismiss();
                        if (event == null) {
                            Log.e("出错了：", errMsg);
                            // Toasts in this callback use the application context rather than the
                            // activity.
                            Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (event.getString("code").equals("200")) {
                            Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                            page = 1;
                            refresh();
                        } else {
                            Toast.makeText(getApplicationContext(), event.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
        //取消删除
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Binds MyProductData rows to my_product_item views. It keeps its own references to the
     * context and list it was built with, and reads rows through getList().
     */
    public class MyProductListRecyclerAdapter extends BaseRecyclerAdapter<MyProductListViewHolder, MyProductData> {
        private Context mcontext;
        private List<MyProductData> productDataList;

        public MyProductListRecyclerAdapter(Context mcontext, List<MyProductData> productDataList) {
            super(mcontext, productDataList);
            this.mcontext = mcontext;
            this.productDataList = productDataList;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void bindHolderView(RecyclerView.ViewHolder holder, final int position) {
            MyProductListViewHolder userProductListViewHolder = (MyProductListViewHolder) holder;
            final MyProductData myProductData = getList().get(position);
            userProductListViewHolder.tv_product_name.setText(myProductData.getProductNo());
            userProductListViewHolder.tv_product_detail.setText(myProductData.getProductInfo());


            // 判断是否显示蓝牙连接按钮
            if (myProductData.getProductType()==1) {
                userProductListViewHolder.rtv_connect_device.setVisibility(View.VISIBLE);
            } else {
                userProductListViewHolder.rtv_connect_device.setVisibility(View.GONE);
            }
            // 蓝牙连接按钮点击事件
            userProductListViewHolder.rtv_connect_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BleManager mBleManager = BleManager.getBleManager(getApplicationContext());
                    // A phone without Bluetooth gives no manager, and there is nothing to connect.
                    if (mBleManager == null) {
                        Toast.makeText(mcontext, "该设备不支持蓝牙", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Three outcomes: with Bluetooth off, startBle is asked to turn it on; with it
                    // on and MyApplication.isConn false, MyDevicesActivity opens; with it on and
                    // connected, only a toast appears.
                    boolean open = mBleManager.isEnableBle();
                    // 判断蓝牙是否开启
                    if (!open) { //蓝牙 开关
                        mBleManager.startBle(MyProductActivity.this);
                    } else { // 未连接则进入设备列表，已连接则提示
                        if (!MyApplication.isConn) {
                            Intent intent = new Intent(MyProductActivity.this, MyDevicesActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mcontext, "设备已连接", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // 删除产品
            userProductListViewHolder.rtv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the confirm dialog; the id is turned into a string for the request
                    // body.
                    delProduct(myProductData.getProductId().toString());
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyProductListViewHolder(inflaterView(R.layout.my_product_item, parent));
        }
    }

    /**
     * Holds the four views of one row, looked up once when the holder is made.
     */
    public class MyProductListViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_product_name, tv_product_detail;
        public RTextView rtv_delete;
        public RTextView rtv_connect_device;

        public MyProductListViewHolder(View itemView) {
            super(itemView);
            tv_product_name = (TextView) itemView.findViewById(R.id.tv_product_name);
            tv_product_detail = (TextView) itemView.findViewById(R.id.tv_product_detail);
            rtv_delete = (RTextView) itemView.findViewById(R.id.rtv_delete);
            rtv_connect_device = (RTextView) itemView.findViewById(R.id.rtv_connect_device);

        }
    }

    @Override
    protected void onResume() {
        // Reloads from page 1 every time the screen comes to the front, including the first start
        // right after onCreate, so changes made on other screens show up.
        page = 1;
        refresh();
        super.onResume();
    }
}
