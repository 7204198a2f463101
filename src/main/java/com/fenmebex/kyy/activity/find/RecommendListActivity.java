/*
 * Shows a paged grid of articles of one type, whose id and screen title arrive as intent extras.
 * Pull-down resets the page to 1 and pull-up raises it. Both gestures go through refresh(), which
 * asks the articles endpoint for ten rows and appends them to the list held by the grid's adapter.
 * Each resume, including the first after onCreate, reloads from page 1, so initView must have
 * found the grid and read typeId before any request is made. The inner adapter binds each row's
 * title, subtitle and cover, and opens the detail screen for the tapped article.
 */
package com.fenmebex.kyy.activity.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.entity.RecommendListData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendListActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    /**
     * Number of the page last requested, starting at 1. Pull-down and onResume set it to 1,
     * pull-up adds one before the request, and a failed pull-up takes it back.
     */
    public int page = 1;
    /**
     * Category sent with every request. It is read from the launching intent's typeId extra in
     * initView, so refresh() must not run before initView.
     */
    public String typeId = "";
    private GridView gv_find_recommend;
    private RecommendListAdapter recommendListAdapter;
    /**
     * Backing rows for the grid. Each page-1 load replaces this list with a new one, and the
     * adapter built at the same time holds it, so later pages append to the same object in place.
     */
    private List<RecommendListData> recommendListData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_list);
        initTitle();
        initView();
    }

    private void initView() {
        typeId = getIntent().getStringExtra("typeId");

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(RecommendListActivity.this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(RecommendListActivity.this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down starts over: refresh() sees page 1 and swaps in an empty list and
                // adapter before asking for the first ten rows.
                page = 1;
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request, so after pages 1 and 2 are shown a
                // pull-up asks for pageNum 3.
                page++;
                refresh();
            }
        });
        gv_find_recommend = findViewById(R.id.gv_find_recommend);
    }

    private void initTitle() {
        Intent intent = getIntent();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("articleTitle"));
    }

    private void refresh() {
        // The progress indicator is shown on every call and dismissed first in the callback,
        // whatever the reply.
        final KProgressHUD hud = UtilsManager.showHud(RecommendListActivity.this);
        // Page 1 means a fresh start: a new empty list and a new adapter replace the old ones
        // before the request is sent, so the grid empties at once rather than when the reply
        // arrives.
        if (page == 1) {
            recommendListData = new ArrayList<>();
            recommendListAdapter = new RecommendListAdapter(RecommendListActivity.this, recommendListData);
            gv_find_recommend.setAdapter(recommendListAdapter);
            recommendListAdapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", page + "");
        // Each request asks for ten rows of the given type on the current page.
        params.put("pageSize", "10");
        params.put("typeId", typeId);
        APIManager.get(APIConst.articles_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String error) {
                hud.dismiss();
                if (result == null) {
                    Log.e("出错了：", error);
                    Toast.makeText(RecommendListActivity.this, error, Toast.LENGTH_SHORT).show();
                    // The failed page is given back, so the next load-more asks for it again.
                    if (page == 1) {
                        refreshLayout.finishRefresh(0, false, null);
                    } else {
                        page--;
                        refreshLayout.finishLoadMore(0, false, false);
                    }
                } else if (result.getString("code").equals("200")) {
                    // Both calls are made because this branch serves a pull-down and a pull-up
                    // alike; whichever gesture is running is ended as a success.
                    refreshLayout.finishRefresh(0);
                    refreshLayout.finishLoadMore(0);
                    // Rows are read from rspdata.records and mapped by fastjson onto
                    // RecommendListData.
                    List<RecommendListData> list = JSONArray.parseArray(result.getJSONObject("rspdata").getJSONArray("records").toString(), RecommendListData.class);
                    recommendListData.addAll(list);
                    // The adapter made for page 1 holds the same list object, so the grid shows
                    // every page loaded so far and keeps its scroll position.
                    System.out.println("wwww" + recommendListData);
                    recommendListAdapter.notifyDataSetChanged();
                } else {
                    // A code other than 200 ends the gesture as a success. On a pull-up the footer
                    // is also marked as having no more data, and page keeps its raised value.
                    if (page == 1) {
                        refreshLayout.finishRefresh(0, true, null);
                    } else {
                        refreshLayout.finishLoadMore(0, true, true);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Every return to this screen reloads from page 1, so pages loaded before leaving are
        // dropped.
        page = 1;
        refresh();
        super.onResume();
    }

    /**
     * Grid adapter over the list it is given. It reads that list on every call, so rows appended
     * by refresh() appear after notifyDataSetChanged.
     */
    public class RecommendListAdapter extends BaseAdapter
    {
        private final Context mContext;
        private List<RecommendListData> recommendListData;

        public RecommendListAdapter(Context mContext, List<RecommendListData> recommendListData) {
            this.mContext = mContext;
            this.recommendListData = recommendListData;
        }

        @Override
        public int getCount() {
            return recommendListData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Cells are recycled: a new cell is inflated and its child views looked up once, then
            // the holder stored as its tag is reused for later rows.
            RecommendListViewHolder viewHolder;
            if (convertView == null)
            {
                convertView = View.inflate(mContext, R.layout.fragment_recommend_list_content_item, null);
                viewHolder = new RecommendListViewHolder();
                viewHolder.iv_img = convertView.findViewById(R.id.iv_img);
                viewHolder.rl_layout = convertView.findViewById(R.id.rl_layout);
                viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
                viewHolder.tv_detail = convertView.findViewById(R.id.tv_detail);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (RecommendListViewHolder) convertView.getTag();
            }
            viewHolder.tv_title.setText(recommendListData.get(position).getArticleTitle());
            viewHolder.tv_detail.setText(recommendListData.get(position).getArticleMintitle());
            // Glide loads a cover only when the cover string is not empty.
            if (!recommendListData.get(position).getArticleCover().equals("")) {
                Glide.with(mContext).load(recommendListData.get(position).getArticleCover()).into(viewHolder.iv_img);
            } else {
                // A recycled cell drops the cover of the row it showed before.
                Glide.with(mContext).clear(viewHolder.iv_img);
            }

            // The listener is set again on every bind, so a recycled cell opens the article of the
            // row it now shows. The row is read from the adapter's list when the tap happens.
            viewHolder.rl_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(RecommendListActivity.this, RecommendDetailActivity.class);
                    intent.putExtra("articleId", recommendListData.get(position).getArticleId());
                    startActivity(intent);
                }
            });

            return convertView;
        }
        /**
         * Holds one cell's child views so that getView skips findViewById when a cell is reused.
         */
        class RecommendListViewHolder
        {
            ImageView iv_img;
            RelativeLayout rl_layout;
            TextView tv_title;
            TextView tv_detail;
        }
    }
}
