/*
 * Feeds the shop grid from a list of ShoppingMallData. getView reuses a recycled cell when one is
 * offered, with its subviews cached in a ViewHolder tag. It binds cover, name, price and sales for
 * the current position, and sets a click listener that passes only the commodity id on. The list
 * is held by reference, not copied.
 */
package com.fenmebex.kyy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.find.GoodsDetailActivity;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.entity.ShoppingMallData;

import java.util.List;

/**
 * Cells of the shop grid: cover, name, price and sales of one commodity. Tapping a cell opens
 * its detail page with the commodity id.
 */
public class FindShoppingMallContentAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The caller's list itself; changes to it show only after notifyDataSetChanged.
     */
    private final List<ShoppingMallData> shoppingMallData;

    public FindShoppingMallContentAdapter(Context context, List<ShoppingMallData> shoppingMallData) {
        this.mContext = context;
        this.shoppingMallData = shoppingMallData;
    }

    @Override
    public int getCount() {
        return shoppingMallData.size();
    }

    @Override
    public Object getItem(int position) {
        return shoppingMallData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new cells are inflated; a recycled view brings its ViewHolder back through getTag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.find_shopping_mall_content_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ll_goods_item = convertView.findViewById(R.id.ll_goods_item);
            viewHolder.iv_goods_img = convertView.findViewById(R.id.iv_goods_cover);
            viewHolder.tv_goods_name = convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tv_goods_price = convertView.findViewById(R.id.tv_goods_real_price);
            viewHolder.tv_goods_sales = convertView.findViewById(R.id.tv_goods_sales);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ShoppingMallData data = shoppingMallData.get(position);
        // Uses the shared ImageLoader singleton with the display options UtilsManager supplies.
        // Each bind starts a fresh load into the recycled ImageView.
        ImageLoader.getInstance().displayImage(data.getCommodityCover(), viewHolder.iv_goods_img, UtilsManager.getImageOption());
        viewHolder.tv_goods_name.setText(data.getCommodityName());
        // String.valueOf prints the price exactly as its type formats it; no decimal places are
        // added.
        viewHolder.tv_goods_price.setText("￥" + String.valueOf(data.getRealPrice()));
        viewHolder.tv_goods_sales.setText("销量 " + data.getCommoditySales());

        // Rebound every time with this position's data, so a recycled cell opens the commodity it
        // now shows.
        viewHolder.ll_goods_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                // Only the id travels in the intent; the detail page has nothing else of this row
                // to work from.
                intent.putExtra("commodityId", data.getCommodityId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        LinearLayout ll_goods_item;
        ImageView iv_goods_img;
        TextView tv_goods_name;
        TextView tv_goods_price;
        TextView tv_goods_sales;
    }
}
