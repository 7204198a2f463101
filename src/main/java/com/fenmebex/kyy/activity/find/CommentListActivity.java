/*
 * Shows a paged list of comments for one commodity, loaded from the server ten at a time into a
 * vertical RecyclerView. Pull-down sets page back to 1 and load-more raises it; both then call
 * refresh, which sends that page and appends the returned records to commentData. The page field
 * and commentData are shared by the listeners and the request callback, so page must be set before
 * refresh runs.
 */
package com.fenmebex.kyy.activity.find;

import android.annotation.TargetApi;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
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
import com.fenmebex.kyy.entity.CommentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentListActivity extends BaseActivity {
    /**
     * If the intent has no commodityId extra this stays empty and nothing loads on create, though
     * a later pull-down or load-more still sends the empty id.
     */
    private String commodityId = "";
    private RecyclerView rv_comment_list;
    private CommentListRecyclerAdapter commentListRecyclerAdapter;
    private RefreshLayout refreshLayout;
    /**
     * One-based page number asked of the server; a failed load-more moves it back by one.
     */
    public int page = 1;
    /**
     * Rows on screen; replaced by a new list for page 1 and appended to for later pages.
     */
    private List<CommentData> commentData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_comment_list, null);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText("评价详情");
        rv_comment_list = findViewById(R.id.rv_comment_list);
        rv_comment_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_comment_list.setItemAnimator(new DefaultItemAnimator());
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Must be reset before refresh, since refresh rebuilds the list only when page is
                // 1.
                page = 1;
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // For example, with page 1 showing ten rows, load-more asks for pageNum 2 and adds
                // rows eleven to twenty.
                page++;
                refresh();
            }
        });

        // The first load starts only when the caller passed a commodity id.
        if (getIntent().hasExtra("commodityId")) {
            commodityId = getIntent().getStringExtra("commodityId");
            refresh();
        }
    }

    /**
     * Sends one page request for the current page and commodityId, then ends the refresh or
     * load-more animation according to the answer.
     */
    private void refresh() {
        // The progress dialog is dismissed first in the callback, so it closes on every outcome.
        final KProgressHUD hud = UtilsManager.showHud(CommentListActivity.this);

        // A new list and adapter replace the old ones, so a pull-down drops rows of earlier pages
        // before the new ones arrive.
        if (page == 1) {
            commentData = new ArrayList<>();
            commentListRecyclerAdapter = new CommentListRecyclerAdapter(this, commentData);
            rv_comment_list.setAdapter(commentListRecyclerAdapter);
            commentListRecyclerAdapter.notifyDataSetChanged();
        }

        // Page number and page size are sent as strings; each request asks for ten records.
        HashMap params = new HashMap();
        params.put("pageNum", "" + page);
        params.put("pageSize", "10");
        params.put("commodityId", commodityId);
        APIManager.get(APIConst.order_details_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String error_msg) {
                hud.dismiss();
                // A null response means the request itself failed, and error_msg holds the reason
                // shown to the user.
                if (response == null) {
                    Log.e("出错了：", error_msg);
                    Toast.makeText(CommentListActivity.this, error_msg, Toast.LENGTH_SHORT).show();
                    // The failed page is given back, so the next load-more asks for it again.
                    if (page == 1) {
                        // Ends the pull-down at once with success false.
                        refreshLayout.finishRefresh(0, false, null);
                    } else {
                        page--;
                        refreshLayout.finishLoadMore(0, false, false);
                    }
                    return;
                }
                // The server's status code is read as a string and only "200" counts as success.
                String code = response.getString("code");
                if (code.equals("200")) {
                    // Both are finished because either a pull-down or a load-more may have started
                    // this request.
                    refreshLayout.finishRefresh(0);
                    refreshLayout.finishLoadMore(0);
                    JSONObject json_data = response.getJSONObject("rspdata");
                    // The records array under rspdata is parsed into CommentData objects for this
                    // page.
                    List<CommentData> commentDataList = JSONArray.parseArray(json_data.getJSONArray("records").toString(), CommentData.class);
                    commentData.addAll(commentDataList);
                    // The adapter made for page 1 shows that same list, so the rows keep their
                    // place.
                    commentListRecyclerAdapter.notifyDataSetChanged();
                } else {
                    // Any other code ends loading with success true; for load-more the last
                    // argument marks that there is no more data. Unlike the null case, page is not
                    // moved back here.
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
     * Adapter over the activity's comment list; it inflates comment_item rows and fills their text
     * views from each CommentData.
     */
    public class CommentListRecyclerAdapter extends BaseRecyclerAdapter<CommentListViewHolder, CommentData> {
        private Context mcontext;
        private List<CommentData> commentDataList;

        public CommentListRecyclerAdapter(Context context, List<CommentData> list) {
            super(context, list);
            mcontext = context;
            commentDataList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same comment_item layout, so viewType is not consulted.
            return new CommentListViewHolder(inflaterView(R.layout.comment_item, parent));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void bindHolderView(RecyclerView.ViewHolder holder, int position) {
            CommentListViewHolder commentListViewHolder = (CommentListViewHolder)holder;
            // The item is read through getList(), not through the commentDataList field.
            CommentData commentData = getList().get(position);
            // A null field is skipped, so its view keeps the text it already has.
            if (commentData.getNickName() != null) {
                commentListViewHolder.tv_user_name.setText(commentData.getNickName());
            }
            if (commentData.getDetailAppraisal() != null) {
                commentListViewHolder.tv_comment_detail.setText(commentData.getDetailAppraisal());
            }
            if (commentData.getCreateTime() != null) {
                commentListViewHolder.tv_comment_time.setText(commentData.getCreateTime());
            }

        }
    }

    /**
     * Holds the views of one comment row, found once when the row is created so binding does not
     * search the layout again.
     */
    public class CommentListViewHolder extends RecyclerView.ViewHolder {
        public ImageView user_info_image;
        public TextView tv_user_name;
        public TextView tv_comment_detail;
        public TextView tv_comment_time;
        /**
         * The ids looked up here must exist in comment_item, or the matching field is left null.
         */
        public CommentListViewHolder(View convertView) {
            super(convertView);
            user_info_image = convertView.findViewById(R.id.user_info_image);
            tv_user_name = convertView.findViewById(R.id.tv_user_name);
            tv_comment_detail = convertView.findViewById(R.id.tv_comment_detail);
            tv_comment_time = convertView.findViewById(R.id.tv_comment_time);
        }
    }
}
