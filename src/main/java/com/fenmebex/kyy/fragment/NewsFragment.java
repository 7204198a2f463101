/*
 * Lists the user's messages in pages of ten, with pull-to-refresh and load-more, and opens
 * NewsDetailActivity on a tap. Both gestures set the shared page field and call refresh, which
 * sends pageNum, pageSize and readStatus to the messages endpoint. On success, page 1 replaces
 * newsManageDataList and later pages are appended to it; on failure the page counter steps back.
 * NewsListAdapter holds the list object it was built with, so the adapter is rebuilt whenever that
 * list object is replaced.
 */
package com.fenmebex.kyy.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.fenmebex.kyy.activity.mine.NewsDetailActivity;
import com.fenmebex.kyy.adapter.BaseRecyclerAdapter;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.entity.NewsManageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsFragment extends BaseFragment {
    private RecyclerView rv_news_manage;
    public NewsListAdapter mAdapter;
    public List<NewsManageData> newsManageDataList = new ArrayList<NewsManageData>();
    public int current_page_index;
    private RefreshLayout refreshLayout;
    /**
     * The page number, counted from 1 and sent as pageNum. Pull-down and onResume reset it to 1,
     * load-more raises it, and a failed later page lowers it again.
     */
    public int page = 1;
    /**
     * Sent as the readStatus parameter. Nothing in this class assigns it, so the value sent is
     * whatever a holder of this public field set, or null.
     */
    public String readStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    protected void initView(View view) {

        refreshLayout = view.findViewById(R.id.refreshLayout);
        //刷新
        ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
        refreshLayout.setRefreshHeader(classicsHeader);
        //加载更多
        ClassicsFooter classicsFooter = new ClassicsFooter(getActivity());
        refreshLayout.setRefreshFooter(classicsFooter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-down restarts at the first page, which refresh treats as a full replacement
                // of the list.
                page = 1;
                refresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: with pages 1 and 2 shown, page becomes 3, refresh appends that page's
                // records, and if the request fails page drops back to 2.
                page = page + 1;
                refresh();
            }
        });

        rv_news_manage = view.findViewById(R.id.rv_news_manage);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_news_manage.setLayoutManager(mLayoutManager);
        rv_news_manage.setItemAnimator(new DefaultItemAnimator());

        // Loads at once only when the list is empty; a list kept from an earlier view of this
        // fragment is left in place.
        if (newsManageDataList.size() == 0) {

            refresh();
        }

    }

    @Override
    public void onResume() {
        // Every return to the screen reloads from page 1, so any later pages already loaded are
        // dropped when the response arrives.
        page = 1;
        refresh();
        super.onResume();
    }

    public void refresh() {

        final KProgressHUD hud = UtilsManager.showHud(getActivity());
        HashMap<String, String> map = new HashMap<>();
        // Concatenating with "" turns the int page into the String the parameter map needs.
        map.put("pageNum", "" + page);
        map.put("pageSize", "10");
        map.put("readStatus", readStatus);
        APIManager.get(APIConst.messages_action, map, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject results, String msg) {
                // Nothing is shown once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                // Both indicators are closed whichever gesture started the request, so neither
                // keeps spinning; 0 means no delay.
                refreshLayout.finishRefresh(0);
                refreshLayout.finishLoadMore(0);
                hud.dismiss();
                if (results != null) {
                    if (results.getString("code").equals("200")) {
                        if (page == 1) {
                            // A new list object is made here rather than clearing the old one,
                            // which the current adapter still holds; this is why page 1 also gets
                            // a new adapter below.
                            newsManageDataList = new ArrayList<NewsManageData>();
                        }

                        JSONObject data = results.getJSONObject("rspdata");
                        // The records array is turned back into text and parsed into
                        // NewsManageData beans, and those are added after any rows already loaded.
                        List<NewsManageData> beans = JSONArray.parseArray(data.getJSONArray("records").toString(), NewsManageData.class);
                        newsManageDataList.addAll(beans);
                        // A new adapter wraps the list of page 1 (or of the first page that
                        // arrives); a later page only updates it, so the list keeps its place.
                        if (page == 1 || mAdapter == null) {
                            mAdapter = new NewsListAdapter(getActivity(), newsManageDataList);
                            rv_news_manage.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The server's own message is shown when the code is not "200", and a
                        // failed load-more is asked for again next time.
                        if (page != 1) {
                            page--;
                        }
                        Toast.makeText(MyApplication.mcontext, results.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("出错了：", msg);
                    if (page != 1) {
                        page--;
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Holds the four views of one adapter_news_manage row so binding does not search the layout
     * again.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public TextView tv_time;
        public TextView tv_detail;
        public RelativeLayout rl_news_manage_item;

        public Holder(View view) {
            super(view);

            tv_title = view.findViewById(R.id.tv_title);
            tv_time = view.findViewById(R.id.tv_time);
            tv_detail = view.findViewById(R.id.tv_detail);
            rl_news_manage_item = view.findViewById(R.id.rl_news_manage_item);
        }
    }

    public class NewsListAdapter extends BaseRecyclerAdapter<Holder, NewsManageData> {

        private Context mcontext;
        private List<NewsManageData> newsList;

        public NewsListAdapter(Context context, List<NewsManageData> beans) {
            super(context, beans);
            this.mcontext = context;
            this.newsList = beans;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new Holder(inflaterView(R.layout.adapter_news_manage, parent));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void bindHolderView(RecyclerView.ViewHolder holder, int position) {
            final Holder viewHolder = (Holder) holder;
            // position indexes the list held by the base adapter, which is the list object passed
            // in when this adapter was built.
            final NewsManageData newsManageData = this.getList().get(position);

            viewHolder.tv_title.setText(newsManageData.getMsgTitle());
            viewHolder.tv_time.setText(newsManageData.getCreateTime());

            viewHolder.tv_detail.setText(newsManageData.getMsgContent());

            // A new listener on each bind captures this row's item, so a recycled row opens the
            // message it now shows; only msgId is passed as an extra.
            viewHolder.rl_news_manage_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                    intent.putExtra("msgId", newsManageData.getMsgId());
                    getActivity().startActivity(intent);
                }
            });
        }
    }
}
