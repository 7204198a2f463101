/*
 * Shows the user's shipping addresses as a paged, pull-to-refresh list in which each row can be
 * edited, deleted, made the default, or picked and returned to an order screen. Each time the
 * screen resumes, it resets to page 1 and calls refresh, which rebuilds the list and adapter on
 * page 1 and then fetches a page of 10 records and appends them to the shared list. Load-more
 * advances the page number before fetching, and a failed fetch steps it back. The inner adapter
 * binds rows from that same list object, and its delete and set-default handlers change the list
 * in place before redrawing. The signFrom extra, read once in onCreate, decides whether tapping a
 * row hands the address back as a result.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.adapter.BaseRecyclerAdapter;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.entity.UserAddressData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserAddressListActivity extends BaseActivity {

    private RecyclerView rv_user_address;
    private RefreshLayout refreshLayout;
    private UserAddressListRecyclerAdapter userAddressListRecyclerAdapter ;
    private ImageView iv_r_img_1;
    /**
     * Stays empty unless the intent carries "signFrom", so the equals check in the row tap handler
     * has a non-null receiver when no extra was passed.
     */
    private String signFrom = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_user_address_list, null);

        // Only the exact value "OrderConfirmActivity" changes behaviour; any other value leaves
        // row taps doing nothing.
        if(getIntent().hasExtra("signFrom")){
            signFrom = getIntent().getStringExtra("signFrom");
        }
        Log.i("======aaaa",signFrom);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("收货地址");

        rv_user_address = findViewById(R.id.rv_user_address);
        rv_user_address.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_user_address.setItemAnimator(new DefaultItemAnimator());

        refreshLayout =findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down restarts at page 1, so refresh throws away the rows already loaded
                // and installs a fresh adapter before the request.
                page = 1;
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request and is stepped back on a failed request;
                // for example, with pages 1 and 2 loaded the page becomes 3, and if that request
                // fails it returns to 2, so the next load-more asks for page 3 again.
                page += 1;
                refresh();
            }
        });
        iv_r_img_1 = findViewById(R.id.r_img_1);
        iv_r_img_1.setVisibility(View.VISIBLE);
        // A theme tag of 1 picks the day icon; every other value picks the night icon.
        iv_r_img_1.setImageResource(getThemeTag()==1?R.drawable.add_day:R.drawable.add_night);
        iv_r_img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form opens in "add" mode; the new address appears here because onResume
                // reloads page 1 when this screen comes back.
                Intent intent = new Intent(UserAddressListActivity.this,AddUserAddressActivity.class);
                intent.putExtra("operationType","add");
                startActivity(intent);
            }
        });
    }

    /**
     * One-based page number sent as pageNum; shared by the refresh and load-more listeners, by
     * refresh's callback and by onResume.
     */
    public int page = 1;
    /**
     * Holds every row loaded so far across pages; the adapter wraps this same list object, so
     * appends and removals show on screen once notifyDataSetChanged runs.
     */
    private List<UserAddressData> userAddressData = new ArrayList<>();

    /**
     * Shows a progress HUD and, on page 1, swaps in a new empty list and adapter so old rows
     * disappear at once. It then requests the current page and, in the callback, dismisses the
     * HUD, ends the refresh or load-more gesture, and appends the parsed records.
     */
    private void refresh(){
        final KProgressHUD hud = UtilsManager.showHud(this);
        if(page == 1){
            userAddressData = new ArrayList<>();
            userAddressListRecyclerAdapter = new UserAddressListRecyclerAdapter(this,userAddressData);
            rv_user_address.setAdapter( userAddressListRecyclerAdapter);
            userAddressListRecyclerAdapter.notifyDataSetChanged();
        }

        // Both paging values go as strings; with page 3 the request asks for page "3" with a size
        // of "10".
        HashMap param = new HashMap();
        param.put("pageNum",page+"");
        param.put("pageSize","10");
        APIManager.get(APIConst.ships_get_action, param, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject json, String msg) {
                hud.dismiss();

                // A null response means the request itself failed, and msg carries the reason that
                // is logged and shown.
                if (json == null) {
                    Log.e("出错了：", msg);
                    Toast.makeText(UserAddressListActivity.this, msg, Toast.LENGTH_SHORT).show();
                    // The gesture that started the request is ended, and a failed page is asked
                    // for again by the next load-more.
                    if(page == 1){
                        refreshLayout.finishRefresh(0, false, null);
                    }else{
                        page--;
                        refreshLayout.finishLoadMore(0, false, false);
                    }
                    return;
                }
                // Only the code "200" counts as success; any other code falls to the else branch
                // without adding rows.
                if (json.getString("code").equals("200")) {

                    // Both finish calls are made because this one success path serves both the
                    // pull-down refresh and the load-more.
                    refreshLayout.finishRefresh(0);
                    refreshLayout.finishLoadMore(0);
                    // The records array under rspdata is re-serialised and parsed into address
                    // objects, one per record.
                    List<UserAddressData> list = JSONArray.parseArray(json.getJSONObject("rspdata").getJSONArray("records").toString(),UserAddressData.class);
                    userAddressData.addAll(list);
                    // The adapter made for page 1 wraps this growing list, so a later page is only
                    // appended to it and the rows shown stay where they are.
                    userAddressListRecyclerAdapter.notifyDataSetChanged();
                }else{
                    // A non-200 code ends page 1 as a successful refresh; a later page ends the
                    // load-more with noMoreData set, which marks the footer as having no further
                    // data. The page number is not stepped back here.
                    if(page == 1){
                        refreshLayout.finishRefresh(0, true, null);
                    }else{
                        refreshLayout.finishLoadMore(0,true,true);
                    }
                }
            }
        });
    }


    /**
     * Binds address rows from the list passed in and keeps its own reference to that same list, so
     * its delete and set-default handlers edit the activity's rows directly.
     */
    public class UserAddressListRecyclerAdapter extends BaseRecyclerAdapter<UserAddressListViewHolder, UserAddressData> {
        private Context mcontext;
        private List<UserAddressData> userAddressDataList;
        public UserAddressListRecyclerAdapter(Context context, List<UserAddressData> list) {
            super(context, list);
            this.mcontext = context;
            this.userAddressDataList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserAddressListViewHolder(inflaterView(R.layout.user_address_item, parent));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void bindHolderView(RecyclerView.ViewHolder holder, final int position) {
            UserAddressListViewHolder userAddressListViewHolder = (UserAddressListViewHolder) holder;
            // Each bind reads the row from the base adapter's list and captures both the address
            // and its position for the click handlers set up below.
            final UserAddressData userAddressData = getList().get(position);
            userAddressListViewHolder.tv_user_name.setText(userAddressData.getBuyNickname());
            userAddressListViewHolder.tv_user_phone.setText(userAddressData.getBuyTel());
            userAddressListViewHolder.tv_user_address.setText(userAddressData.getAddrPrefix() + " "+userAddressData.getAddrSuffix());

            // An isDefault of 1 shows the checked icon; any other value shows the unchecked one.
            if(userAddressData.getIsDefault() == 1){
                userAddressListViewHolder.iv_select_img.setImageResource(R.drawable.select);
            }else{
                userAddressListViewHolder.iv_select_img.setImageResource(R.drawable.no_select);
            }

            userAddressListViewHolder.ll_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only when the screen was opened from the order confirmation flow does a tap
                    // return the address as JSON with result code 200 and close this screen.
                    if(signFrom.equals("OrderConfirmActivity")){
                        Intent intent = new Intent(mcontext,OrderConfirmActivity.class);
                        intent.putExtra("data",JSON.toJSONString(userAddressData));
                        setResult(200,intent);
                        finish();
                    }
                }
            });

            userAddressListViewHolder.rtv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserAddressListActivity.this,AddUserAddressActivity.class);
                    // The whole address goes to the form as JSON in "edit" mode; onResume reloads
                    // page 1 afterwards, so edits made there show up here.
                    intent.putExtra("data",JSONObject.toJSONString(userAddressData));
                    intent.putExtra("operationType","edit");
                    startActivity(intent);
                }
            });

            userAddressListViewHolder.rtv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                    builder.setTitle("确定删除该地址？");
                    // The dialog cannot be dismissed by tapping outside it, so the user must
                    // choose confirm or cancel.
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final KProgressHUD hud = UtilsManager.showHud(mcontext);
                            // The delete body is {"ids":[shipId]}, a one-element list holding the
                            // id as a string.
                            List shipIds = new ArrayList();
                            shipIds.add(userAddressData.getShipId().toString());
                            HashMap param = new HashMap();
                            param.put("ids",shipIds);
                            String json = new Gson().toJson(param);
                            APIManager.sendJsonRequest(APIConst.ship_delete_action, json,"del", new APIManager.RequestCallBack() {
                                @Override
                                public void onCompelte(JSONObject json, String msg) {
                                    hud.dismiss();

                                    if (json == null) {
                                        Log.e("出错了：", msg);
                                        Toast.makeText(mcontext, msg, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (json.getString("code").equals("200")) {
                                        Toast.makeText(mcontext, "操作成功", Toast.LENGTH_SHORT).show();
                                        // Removes the row at the position captured at bind time
                                        // and then redraws every row, so the remaining rows rebind
                                        // with their new positions.
                                        userAddressDataList.remove(position);
                                        userAddressListRecyclerAdapter.notifyDataSetChanged();
                                    }else {
                                        Toast.makeText(mcontext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();

                }
            });

            userAddressListViewHolder.rl_default_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the full address back with isDefault set to "1" and the current user's
                    // id, using a put request.
                    final KProgressHUD hud = UtilsManager.showHud(mcontext);
                    HashMap param = new HashMap();
                    param.put("buyNickname",userAddressData.getBuyNickname());
                    param.put("buyTel",userAddressData.getBuyTel());
                    param.put("isDefault","1");
                    param.put("shipId",userAddressData.getShipId());
                    param.put("addrPrefix",userAddressData.getAddrPrefix());
                    param.put("addrSuffix",userAddressData.getAddrSuffix());
                    param.put("userId", UserInfo.sharedUserInfo().user_userId);
                    String json = new Gson().toJson(param);
                    APIManager.sendJsonRequest(APIConst.ship_put_action, json,"put", new APIManager.RequestCallBack() {
                        @Override
                        public void onCompelte(JSONObject json, String msg) {
                            hud.dismiss();

                            if (json == null) {
                                Log.e("出错了：", msg);
                                Toast.makeText(mcontext, msg, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (json.getString("code").equals("200")) {
                                Toast.makeText(mcontext, "操作成功", Toast.LENGTH_SHORT).show();
                                // Mirrors the change locally so exactly the rows matching the
                                // tapped shipId are marked default and all others are cleared; for
                                // example, if A is default and B is tapped, A becomes 0 and B
                                // becomes 1.
                                for (int i=0;i<userAddressDataList.size();i++){
                                    if(userAddressData.getShipId().equals(userAddressDataList.get(i).getShipId())){
                                        userAddressDataList.get(i).setIsDefault(1);
                                    }else{
                                        userAddressDataList.get(i).setIsDefault(0);
                                    }
                                }
                                userAddressListRecyclerAdapter.notifyDataSetChanged();
                            }else {
                                Toast.makeText(mcontext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }



    /**
     * Looks up the views of one user_address_item row once, so each bind only sets text, icons and
     * listeners.
     */
    public class UserAddressListViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_user_name;
        public TextView tv_user_phone;
        public TextView tv_user_address;
        public ImageView iv_select_img;
        public RTextView rtv_edit;
        public RTextView rtv_delete;
        public LinearLayout ll_address;
        public RelativeLayout rl_default_address;
        public RelativeLayout rl_user_address;

        public UserAddressListViewHolder(View itemView) {
            super(itemView);
            ll_address = itemView.findViewById(R.id.ll_address);
            rl_user_address = itemView.findViewById(R.id.rl_user_address);
            rl_default_address = itemView.findViewById(R.id.rl_default_address);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            tv_user_phone = itemView.findViewById(R.id.tv_user_phone);
            tv_user_address = itemView.findViewById(R.id.tv_user_address);
            rtv_delete = itemView.findViewById(R.id.rtv_delete);
            rtv_edit = itemView.findViewById(R.id.rtv_edit);
            iv_select_img = itemView.findViewById(R.id.iv_select_img);
        }
    }

    @Override
    protected void onResume() {
        // Reloads from page 1 every time the screen is shown, including its first start and each
        // return from the add or edit form, so changes made elsewhere appear.
        page = 1;
        refresh();
        super.onResume();
    }
}
