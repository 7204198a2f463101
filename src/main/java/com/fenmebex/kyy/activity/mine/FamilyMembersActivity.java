/*
 * Shows the user's family members in a paged pull-to-refresh list, where each row has an avatar,
 * name, sex and age, and a per-minute night sleep bar chart. The list also offers an edit mode
 * with per-row and select-all checkboxes, deletion by relation id, and a QR scanner that needs
 * camera permission. onCreate builds the views and handlers. onResume then resets to page 1 and
 * calls refresh, which creates the list and adapter and appends each page fetched from the server.
 * The inner adapter binds rows from the same familyMembersData list and reads the activity's
 * isEdit flag. Selection state lives on the FamilyMembersData elements themselves.
 */
package com.fenmebex.kyy.activity.mine;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.entity.FamilyMembersData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Seconds;

/**
 * Holds the state shared with its inner adapter: the member list, the edit flag and the current
 * page. Handlers set in initView act on the adapter that refresh creates later.
 */
public class FamilyMembersActivity extends BaseActivity {

    private TextView tv_r_title_1;
    private ImageView iv_r_img_1;
    private RefreshLayout refreshLayout;

    private RecyclerView rv_family_members;
    private FamilyMembersRecyclerAdapter familyMembersAdapter;
    private RelativeLayout rl_bottom_view;
    private RelativeLayout rl_choose_all;
    private ImageView iv_choose_all;

    /**
     * Read by bindHolderView to show or hide each row's checkbox. Every change is followed by
     * notifyDataSetChanged so that all visible rows rebind.
     */
    private Boolean isEdit = false;

    /**
     * Sent as pageNum. Page 1 means a fresh load that replaces the list, and higher values append.
     * Load-more raises it before the request, and a failed later-page request lowers it back.
     */
    public int page = 1;
    /**
     * The adapter built for page 1 holds this same list object. Each row's chosen flag lives on
     * its element, so selection survives rebinds, but a reload from page 1 replaces the elements
     * with newly parsed ones.
     */
    private List<FamilyMembersData> familyMembersData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_family_members);
        initTitle();
        initView();

    }

    /**
     * Wires the header menu, the refresh layout, the list and the edit-mode bottom bar. No adapter
     * is created here: familyMembersAdapter stays null until refresh runs with page 1, which
     * onResume does before the user can touch these views.
     */
    private void initView() {
        tv_r_title_1 = findViewById(R.id.r_title_1);
        iv_r_img_1 = findViewById(R.id.r_img_1);
        iv_r_img_1.setVisibility(View.VISIBLE);
        iv_r_img_1.setImageResource(getThemeTag() == 1 ? R.drawable.more_day : R.drawable.more_night);
        iv_r_img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup's entries map to positions 0 and 1 in onSelect, so reordering the
                // arrays changes which branch runs.
                new XPopup.Builder(FamilyMembersActivity.this)
                        .hasShadowBg(false) // 去掉半透明背景
                        .atView(view)
                        .asAttachList(new String[]{"管理", "扫一扫"}, new int[]{R.drawable.manager, R.drawable.saoyisao1},
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        // Entering edit mode shows the bottom bar and swaps the
                                        // more icon for a "取消" text button in the theme's text
                                        // colour. It then rebinds all rows so the checkboxes
                                        // appear. A new click listener is attached each time,
                                        // replacing the previous one.
                                        if (position == 0){
                                            isEdit = true;
                                            familyMembersAdapter.notifyDataSetChanged();
                                            rl_bottom_view.setVisibility(View.VISIBLE);
                                            iv_r_img_1.setVisibility(View.GONE);
                                            tv_r_title_1.setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
                                            tv_r_title_1.setVisibility(View.VISIBLE);
                                            tv_r_title_1.setText("取消");
                                            tv_r_title_1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Leaving edit mode hides the checkboxes but leaves
                                                    // each member's chosen flag as it was, so
                                                    // re-entering edit mode shows the same selection.
                                                    rl_bottom_view.setVisibility(View.GONE);
                                                    iv_r_img_1.setVisibility(View.VISIBLE);
                                                    tv_r_title_1.setVisibility(View.GONE);
                                                    isEdit = false;
                                                    familyMembersAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }else if (position == 1){
                                            // If camera access was denied before and a rationale
                                            // would be shown, only a hint appears; otherwise
                                            // access is requested with request code 100, and the
                                            // scanner opens once it is granted
                                            // (onRequestPermissionsResult).
                                            if (ContextCompat.checkSelfPermission(FamilyMembersActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                if (ActivityCompat.shouldShowRequestPermissionRationale(FamilyMembersActivity.this, Manifest.permission.CAMERA)){
                                                    Toast.makeText(FamilyMembersActivity.this,"您已禁用该功能",Toast.LENGTH_SHORT).show();
                                                }else {
                                                    ActivityCompat.requestPermissions(FamilyMembersActivity.this, new String[]{Manifest.permission.CAMERA}, 100);
                                                }
                                            }else {
                                                Intent intent = new Intent(FamilyMembersActivity.this, QrCodeScanActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                })
                        .show();
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        // Pull-down resets to page 1, which makes refresh replace the list. Pull-up asks for the
        // next page, which refresh appends.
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
                // Raised before the call so that refresh sends the new number; refresh lowers it
                // again if the request fails.
                page++;
                refresh();
            }
        });

        rv_family_members = findViewById(R.id.rv_family_members);
        rv_family_members.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_family_members.setItemAnimator(new DefaultItemAnimator());

        rl_bottom_view = findViewById(R.id.rl_bottom_view);
        rl_bottom_view.setVisibility(View.GONE);
        iv_choose_all = findViewById(R.id.iv_choose_all);
        rl_choose_all = findViewById(R.id.rl_choose_all);
        // When every member is already chosen this clears all of them, otherwise it chooses all.
        // With 3 members of which 2 are chosen, chooseCount is 2, not 3, so all three become
        // chosen and the icon shows choose. An empty list counts as all chosen because 0 equals 0,
        // so the icon is set to no_choose.
        rl_choose_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int chooseCount = 0;
                for (FamilyMembersData familyMember : familyMembersData){
                    if (familyMember.isIsChoose()){
                        chooseCount++;
                    }
                }
                if (chooseCount == familyMembersData.size()){
                    iv_choose_all.setImageResource(R.drawable.no_choose);
                    for (int i = 0; i < familyMembersData.size(); i++){
                        familyMembersData.get(i).setIsChoose(false);
                    }
                }else{
                    iv_choose_all.setImageResource(R.drawable.choose);
                    for (int i = 0; i < familyMembersData.size(); i++){
                        familyMembersData.get(i).setIsChoose(true);
                    }
                }
                familyMembersAdapter.notifyDataSetChanged();
            }
        });

        // Collects the relation ids of chosen members into a JSON body whose "ids" key holds the
        // list, e.g. {"ids":[4,9]} for two chosen rows. With none chosen, a hint is shown and no
        // request is sent.
        findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Integer> idList = new ArrayList<>();
                for (FamilyMembersData familyMember : familyMembersData){
                    if (familyMember.isIsChoose()){
                        idList.add(familyMember.getRelationId());
                    }
                }
                if (idList.size() == 0){
                    Toast.makeText(FamilyMembersActivity.this, "请先选择成员", Toast.LENGTH_SHORT).show();
                    return;
                }
                final KProgressHUD hud = UtilsManager.showHud(FamilyMembersActivity.this);
                final Map<String, Object> params = new HashMap<>();
                params.put("ids", idList);
                String jsonParams = new Gson().toJson(params);
                APIManager.sendJsonRequest(APIConst.relation_del_action, jsonParams, "del", new APIManager.RequestCallBack() {
                    @Override
                    public void onCompelte(JSONObject response, String error) {
                        // The progress indicator is dismissed first so it closes on every outcome.
                        // A null response means the request failed, and error carries the message
                        // shown.
                        hud.dismiss();
                        if (response == null) {
                            Log.e("出错了：", error);
                            Toast.makeText(FamilyMembersActivity.this, error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // On code "200" the list reloads from page 1 so the deleted rows vanish,
                        // and edit mode stays on. Any other code shows the server's msg.
                        if (response.getString("code").equals("200")){
                            page = 1;
                            refresh();
                            Toast.makeText(FamilyMembersActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(FamilyMembersActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

    }

    /**
     * Request code 100 matches the camera request made from the menu. Only the first result is
     * checked because one permission was asked for, and a denial does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(FamilyMembersActivity.this, QrCodeScanActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void reload() {
        super.reload();
    }

    /**
     * The back button finishes the activity, and the title is set to "家庭成员".
     */
    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("家庭成员");
    }

    /**
     * Fetches one page of members and shows a progress HUD until the callback runs. For page 1 it
     * first swaps in an empty list and a new adapter, so old rows clear at once. The callback also
     * ends the pull-down or pull-up animation.
     */
    private void refresh() {
        final KProgressHUD hud = UtilsManager.showHud(FamilyMembersActivity.this);

        if (page == 1) {// 新获取的数据
            familyMembersData = new ArrayList<>();
            familyMembersAdapter = new FamilyMembersRecyclerAdapter(FamilyMembersActivity.this, familyMembersData);
            rv_family_members.setAdapter(familyMembersAdapter);
            familyMembersAdapter.notifyDataSetChanged();
        }

        // The list this request's page belongs to; a later reload from page 1 replaces it.
        final List<FamilyMembersData> requestList = familyMembersData;
        // Both values go as strings; page 3 sends pageNum "3" and pageSize "10".
        final Map<String, String> params = new HashMap<>();
        params.put("pageNum", page + "");
        params.put("pageSize", 10 + "");

        APIManager.get(APIConst.relations_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String error) {
                hud.dismiss();
                // A failure ends the animation as failed. For a later page, page is lowered so
                // that the next pull-up asks for the same page again.
                if (response == null) {
                    Log.e("出错了：", error);
                    Toast.makeText(FamilyMembersActivity.this, error, Toast.LENGTH_SHORT).show();
                    if (page == 1) {
                        refreshLayout.finishRefresh(0, false, null);
                    } else {
                        page--;
                        refreshLayout.finishLoadMore(0, false, false);
                    }
                    return;
                }
                // Both animations are ended because the callback does not track whether a refresh
                // or a load-more started the request.
                if (response.getString("code").equals("200")) {
                    refreshLayout.finishRefresh(0);
                    refreshLayout.finishLoadMore(0);
                    // If rspdata or records is missing, the list is left unchanged, as it is
                    // when a reload since this request has replaced the list.
                    if (requestList == familyMembersData && response.getJSONObject("rspdata") != null && response.getJSONObject("rspdata").getJSONArray("records") != null) {
                        List<FamilyMembersData> ret = JSONArray.parseArray(response.getJSONObject("rspdata").getJSONArray("records").toString(), FamilyMembersData.class);
                        // The adapter made for page 1 shares familyMembersData with the activity,
                        // so a later page is only appended and the rows shown keep their place.
                        // The index-based lookups in bindHolderView rely on this sharing.
                        familyMembersData.addAll(ret);//不管是第几次累计
                        System.out.println("wwww" + familyMembersData);
                        familyMembersAdapter.notifyDataSetChanged();

                    }
                } else {
                    // A non-200 code ends the animation as a success. For a later page, the third
                    // argument marks that there is no more data, so the footer stops offering to
                    // load more.
                    if (page == 1) {
                        refreshLayout.finishRefresh(0, true, null);
                    } else {
                        refreshLayout.finishLoadMore(0, true, true);
                    }
                }

            }
        });


    }

    /**
     * Runs on every return to the screen, including the first one after onCreate. The list
     * therefore always reloads from page 1, and familyMembersAdapter exists before any handler
     * from initView uses it.
     */
    @Override
    protected void onResume() {
        page = 1;
        refresh();
        super.onResume();
    }

    /**
     * Looks up the row's views once per inflated row so that binding does not search for them
     * again.
     */
    public class FamilyMembersViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_choose_img;
        public BarChart nightSleepChart;
        public ImageView user_info_image;
        public TextView tv_username;
        public TextView tv_sleep_score;
        public TextView tv_user_detail_info;

        public FamilyMembersViewHolder(View itemView) {
            super(itemView);
            user_info_image = itemView.findViewById(R.id.user_info_image);
            tv_username = itemView.findViewById(R.id.tv_username);
            tv_user_detail_info = itemView.findViewById(R.id.tv_user_detail_info);
            tv_sleep_score = itemView.findViewById(R.id.tv_sleep_score);
            iv_choose_img = itemView.findViewById(R.id.iv_choose_img);
            nightSleepChart = itemView.findViewById(R.id.nightSleepChart);
        }
    }

    /**
     * Adapter over the list passed to it, which for this screen is familyMembersData itself. It
     * reads the outer isEdit flag and updates the outer select-all icon.
     */
    public class FamilyMembersRecyclerAdapter extends BaseRecyclerAdapter<FamilyMembersViewHolder, FamilyMembersData> {
        private List<FamilyMembersData> memberList;
        private Context mcontext;

        public FamilyMembersRecyclerAdapter(Context context, List<FamilyMembersData> members) {
            super(context, members);
            this.mcontext = context;
            this.memberList = members;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FamilyMembersViewHolder(inflaterView(R.layout.adapter_family_members, parent));
        }

        @TargetApi(24)
        @Override
        public void bindHolderView(RecyclerView.ViewHolder viewHolder, final int position) {
            FamilyMembersViewHolder holder = (FamilyMembersViewHolder) viewHolder;
            FamilyMembersData member = getList().get(position);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(null)
                    .showImageOnFail(null)
                    .showImageForEmptyUri(null)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(member.getUserBean().getAvatarName(), holder.user_info_image, options);
            holder.tv_username.setText(member.getRelationName());
            if (isEdit) {
                holder.iv_choose_img.setVisibility(View.VISIBLE);
                if (member.isIsChoose()) {
                    holder.iv_choose_img.setImageDrawable(getDrawable(R.drawable.choose));
                } else {
                    holder.iv_choose_img.setImageDrawable(getDrawable(R.drawable.no_choose));
                }
            }else {
                holder.iv_choose_img.setVisibility(View.GONE);
            }
            holder.tv_user_detail_info.setText("性别  " + (familyMembersData.get(position).getUserBean().getSex() == 1 ? "男" : "女") + "       年龄  " + familyMembersData.get(position).getUserBean().getAge());

            // position is captured at bind time. A click flips that member's flag, rebinds only
            // that row, and recounts to keep the select-all icon in step. With 3 members all
            // chosen, unchecking one gives a count of 2, not 3, so the icon shows no_choose.
            holder.iv_choose_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    familyMembersData.get(position).setIsChoose(!familyMembersData.get(position).isIsChoose());
                    notifyItemChanged(position);
                    int chooseCount = 0;
                    for (FamilyMembersData familyMember : familyMembersData){
                        if (familyMember.isIsChoose()){
                            chooseCount++;
                        }
                    }
                    if (chooseCount == familyMembersData.size()){
                        iv_choose_all.setImageResource(R.drawable.choose);
                    }else{
                        iv_choose_all.setImageResource(R.drawable.no_choose);
                    }
                }
            });

            // Styling is applied before data so that the no-data text and legend settings hold in
            // both branches below.
            showSleepBarChart(holder.nightSleepChart, "夜间安睡");

            if (member.getDayData() != null){
                // dayData is converted to a fastjson object so that its nested keys can be read.
                // When present, dataAnalysis must hold sober, deepSleep and lightSleep arrays,
                // each entry a two-item [begin, end] pair of timestamp text at least 16 characters
                // long.
                JSONObject familyDayData = (JSONObject) JSON.toJSON(member.getDayData());
                Integer sleepMinutes = 0;
                String periodStart = "";
                String periodEnd = "";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Without score, periodStart and periodEnd stay empty, sleepMinutes stays 0, and
                // the minute loop adds no bars.
                if (familyDayData.getJSONObject("score") != null){
                    periodStart = familyDayData.getJSONObject("score").getString("periodStart");
                    periodEnd = familyDayData.getJSONObject("score").getString("periodEnd");
                }
                if (!periodStart.equals("") && !periodEnd.equals("")) {
                    // ":00" is appended before parsing, so both values are expected in yyyy-MM-dd
                    // HH:mm form. From 22:30 to 23:15 on the same day, secondsBetween gives 2700,
                    // so sleepMinutes is 45.
                    Seconds seconds = Seconds.secondsBetween(org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(periodStart + ":00"), org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(periodEnd + ":00"));
                    sleepMinutes = seconds.getSeconds() / 60;//对应的分钟
                }
                ArrayList<String> labels = new ArrayList<>();

                ArrayList<Double> soberValue = new ArrayList<>();
                Boolean isExsit;
                ArrayList<Long> soberTTs = new ArrayList<>();
                Date date;
                // Each interval's begin and end are cut to minute precision (the first 16
                // characters with ":00" added) and stored as epoch seconds. They are flattened so
                // that pair k sits at indexes 2k and 2k+1. The deepSleep and lightSleep loops
                // below work the same way.
                for (int z = 0; z < familyDayData.getJSONObject("dataAnalysis").getJSONArray("sober").size(); z++){
                    String beginTs = ((JSONArray)familyDayData.getJSONObject("dataAnalysis").getJSONArray("sober").get(z)).get(0).toString().substring(0, 16) + ":00";
                    String endTs = ((JSONArray)familyDayData.getJSONObject("dataAnalysis").getJSONArray("sober").get(z)).get(1).toString().substring(0, 16) + ":00";
                    try {
                        date = simpleDateFormat.parse(beginTs);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                    soberTTs.add(date.getTime() / 1000);
                    try {
                        date = simpleDateFormat.parse(endTs);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                    soberTTs.add(date.getTime() / 1000);
                }
                // deepValue and deepTTs hold the deepSleep series, and lightValue and lightTTs
                // hold the lightSleep series. They feed the "深睡" and "浅睡" data sets.
                ArrayList<Double> deepValue = new ArrayList<>();
                ArrayList<Long> deepTTs = new ArrayList<>();
                for (int z = 0; z < familyDayData.getJSONObject("dataAnalysis").getJSONArray("deepSleep").size(); z++){
                    String beginTs = ((JSONArray)familyDayData.getJSONObject("dataAnalysis").getJSONArray("deepSleep").get(z)).get(0).toString().substring(0, 16) + ":00";
                    String endTs = ((JSONArray)familyDayData.getJSONObject("dataAnalysis").getJSONArray("deepSleep").get(z)).get(1).toString().substring(0, 16) + ":00";
                    try {
                        date = simpleDateFormat.parse(beginTs);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                    deepTTs.add(date.getTime() / 1000);
                    try {
                        date = simpleDateFormat.parse(endTs);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                    deepTTs.add(date.getTime() / 1000);
                }

                ArrayList<Double> lightValue = new ArrayList<>();
                ArrayList<Long> lightTTs = new ArrayList<>();
                for (int z = 0; z < familyDayData.getJSONObject("dataAnalysis").getJSONArray("lightSleep").size(); z++){
                    String beginTs = ((JSONArray)familyDayData.getJSONObject("dataAnalysis").getJSONArray("lightSleep").get(z)).get(0).toString().substring(0, 16) + ":00";
                    String endTs = ((JSONArray)familyDayData.getJSONObject("dataAnalysis").getJSONArray("lightSleep").get(z)).get(1).toString().substring(0, 16) + ":00";
                    try {
                        date = simpleDateFormat.parse(beginTs);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                    lightTTs.add(date.getTime() / 1000);
                    try {
                        date = simpleDateFormat.parse(endTs);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                    lightTTs.add(date.getTime() / 1000);
                }

                // Adds one bar slot per minute of the period, labelled "0" up to sleepMinutes - 1.
                // Minute i falls at periodStart plus i*60 seconds. A series gets 100 when that
                // instant lies strictly inside one of its intervals, else 0. With start 22:30 and
                // a sober interval of 22:40 to 22:43, minutes 11 and 12 get 100, while 10 and 13,
                // on the edges, get 0.
                for (int i = 0; i < sleepMinutes; i++){
                    labels.add(String.valueOf(i));

                    try {
                        date = simpleDateFormat.parse(periodStart.substring(0, 16) + ":00");
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                    Long currentTs = date.getTime() / 1000 + i * 60;
                    isExsit = false;
                    for (int k = 0; k < soberTTs.size() / 2; k++){
                        if (soberTTs.get(k * 2) < currentTs && soberTTs.get(k * 2 + 1 ) > currentTs){
                            isExsit = true;
                        }
                    }
                    if (isExsit){
                        soberValue.add(100.0);
                    }else{
                        soberValue.add(0.0);
                    }

                    isExsit = false;
                    for (int k = 0; k < deepTTs.size() / 2; k++){
                        if (deepTTs.get(k * 2) < currentTs && deepTTs.get(k * 2 + 1 ) > currentTs){
                            isExsit = true;
                        }
                    }
                    if (isExsit){
                        deepValue.add(100.0);
                    }else{
                        deepValue.add(0.0);
                    }
                    isExsit = false;
                    for (int k = 0; k < lightTTs.size() / 2; k++){
                        if (lightTTs.get(k * 2) < currentTs && lightTTs.get(k * 2 + 1 ) > currentTs){
                            isExsit = true;
                        }
                    }
                    if (isExsit){
                        lightValue.add(100.0);
                    }else{
                        lightValue.add(0.0);
                    }
                }
                setNightBarChartData(holder.nightSleepChart, labels, soberValue, deepValue, lightValue);
                holder.nightSleepChart.notifyDataSetChanged();
            }else{
                // Clearing the data makes the chart show the "暂无数据" text set in showSleepBarChart.
                holder.nightSleepChart.setData(null);
                holder.nightSleepChart.notifyDataSetChanged();
                holder.nightSleepChart.invalidate();
            }

        }

        /**
         * Builds three bar series over the same x positions (the minute index), each value 0 or
         * 100. sober, deep and light must each hold at least labels.size() values. The data-set
         * order sets the legend order 清醒, 深睡, 浅睡.
         */
        public void setNightBarChartData(BarChart barChart, ArrayList<String> labels, ArrayList<Double> sober, ArrayList<Double> deep, ArrayList<Double> light) {
            ArrayList<BarEntry> soberValue = new ArrayList<>();

            for (int i = 0; i < labels.size(); i++){
                // Each Double passes through its text form to a Float, so 100.0 becomes "100.0"
                // and then 100.0f.
                soberValue.add(new BarEntry(Float.valueOf(i), Float.valueOf(String.valueOf(sober.get(i)))));
            }
            BarDataSet barDataSet1 = new BarDataSet(soberValue, "清醒");
            barDataSet1.setColor(MyApplication.getInstance().getResources().getColor(R.color.deepOrangeColor));
            ArrayList<BarEntry> deepValue = new ArrayList<>();
            for (int i = 0; i < labels.size(); i++){
                deepValue.add(new BarEntry(Float.valueOf(i), Float.valueOf(String.valueOf(deep.get(i)))));
            }

            BarDataSet barDataSet2 = new BarDataSet(deepValue, "深睡");
            barDataSet2.setColor(MyApplication.getInstance().getResources().getColor(R.color.light_green));

            ArrayList<BarEntry> lightValue = new ArrayList<>();
            for (int i = 0; i < labels.size(); i++){
                lightValue.add(new BarEntry(Float.valueOf(i), Float.valueOf(String.valueOf(light.get(i)))));
            }
            BarDataSet barDataSet3 = new BarDataSet(lightValue, "浅睡");
            barDataSet3.setColor(MyApplication.getInstance().getResources().getColor(R.color.light_blue));

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(barDataSet1);
            dataSets.add(barDataSet2);
            dataSets.add(barDataSet3);

            // The three data sets share x positions and no grouping is applied, so bars of
            // different series at the same minute are drawn at the same x.
            BarData data = new BarData(dataSets);
            barChart.setData(data);
            IndexAxisValueFormatter xAxisValueFormatter = new IndexAxisValueFormatter();
            // Label text comes from labels by index, and the label count equals the number of
            // minutes. showSleepBarChart hides the x axis, so the labels are not drawn.
            xAxisValueFormatter.setValues(labels.toArray(new String[labels.size()]));
            barChart.getXAxis().setValueFormatter(xAxisValueFormatter);
            barChart.getXAxis().setLabelCount(labels.size());
            barChart.notifyDataSetChanged();
            barChart.invalidate();
        }

        /**
         * Applies fixed styling: no drag or zoom, no borders or grid, both y axes and the x axis
         * hidden, grey "暂无数据" text when there is no data, and a legend with circular forms and
         * orange text.
         */
        public void showSleepBarChart(BarChart barChart, String title) {
            barChart.setDragEnabled(false);
            barChart.setScaleEnabled(false);
            barChart.setBorderWidth(0.0f);
            barChart.setDrawGridBackground(false);
            barChart.setDrawBorders(false);
            barChart.setNoDataText("暂无数据");
            barChart.setNoDataTextColor(MyApplication.getInstance().getResources().getColor(R.color.grayColor));
            barChart.getDescription().setEnabled(false);//设置描述
            barChart.getDescription().setText("");

            IndexAxisValueFormatter xAxisValueFormatter = new IndexAxisValueFormatter();
            // The formatter starts with no labels; setNightBarChartData installs one with the
            // minute labels when data exists.
            xAxisValueFormatter.setValues(null);
            barChart.getXAxis().setValueFormatter(xAxisValueFormatter);
            barChart.getXAxis().setGranularity(1f);
            barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            barChart.getXAxis().setDrawGridLines(false);
            barChart.getXAxis().setEnabled(false);
            barChart.getXAxis().setGridColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));
            barChart.getXAxis().setDrawAxisLine(false);
            barChart.getXAxis().setAxisLineColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));
            barChart.getXAxis().setTextColor(MyApplication.getInstance().getResources().getColor(R.color.blackColor));

            barChart.getAxisRight().setEnabled(false);
            barChart.getAxisLeft().setEnabled(false);
            barChart.getAxisLeft().setDrawGridLines(false);
            barChart.getLegend().setEnabled(true);
            barChart.getLegend().setTextColor(MyApplication.getInstance().getResources().getColor(R.color.orangeColor));
            barChart.getLegend().setFormSize(10);
            barChart.getLegend().setForm(Legend.LegendForm.CIRCLE);
            barChart.getLegend().setYOffset(5);
            barChart.getLegend().setXOffset(5);
        }
    }
}
