/*
 * Feeds a grid from a list of RecommendData. getView inflates a cell only when no recycled view is
 * offered. It caches the cell's subviews in a ViewHolder stored as the view's tag, then binds the
 * current item's name, cover and click target. The list is held by reference, not copied.
 */
package com.fenmebex.kyy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.find.RecommendListActivity;
import com.fenmebex.kyy.entity.RecommendData;

import java.util.List;

/**
 * Cells of the "推荐" grid: one article type each, its cover with the type name on it. Tapping a
 * cell opens the articles of that type, titled with the type name.
 */
public class FindRecommendContentAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The caller's list itself; changes to it show only after notifyDataSetChanged.
     */
    private final List<RecommendData> recommendData;

    public FindRecommendContentAdapter(Context context, List<RecommendData> recommendData) {
        this.mContext = context;
        this.recommendData = recommendData;
    }

    @Override
    public int getCount() {
        return recommendData.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view already carries its ViewHolder in the tag, so only new cells are
        // inflated and searched.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.find_recommend_content_item, null);
            viewHolder = new ViewHolder();
            viewHolder.rl_layout = convertView.findViewById(R.id.rl_recommend_item);
            viewHolder.iv_img = convertView.findViewById(R.id.iv_recommend_cover);
            viewHolder.tv_title = convertView.findViewById(R.id.tv_recommend_type_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final RecommendData data = recommendData.get(position);
        viewHolder.tv_title.setText(data.getTypeName());
        // Glide is bound to mContext's lifecycle. Loading into a recycled ImageView replaces that
        // view's earlier request.
        Glide.with(mContext).load(data.getTypeCover()).into(viewHolder.iv_img);

        // The listener is set again on every bind and captures this position's data, so a recycled
        // cell opens its current type.
        viewHolder.rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RecommendListActivity.class);
                intent.putExtra("typeId", data.getTypeId());
                intent.putExtra("articleTitle", data.getTypeName());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        RelativeLayout rl_layout;
        ImageView iv_img;
        TextView tv_title;
    }
}
