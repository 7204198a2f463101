/*
 * Keeps a context and a list of items for a RecyclerView, with the item count following the list
 * and zero when the list is null. Each bind first attaches a row click handler if a callback is
 * registered, then hands the drawing to the subclass through bindHolderView. A selected position,
 * starting at -1 for none, is stored here for subclasses to read when they draw rows.
 */
package com.fenmebex.kyy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter {

    protected OnItemClickLitener mOnItemClickLitener;
    protected int selectPos = -1;
    private Context context;
    private List<T> list;

    public BaseRecyclerAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        //如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // stays correct after rows move without a rebind.
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });

        }
        bindHolderView(holder, position);

    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    public Context getContext() {
        return this.context;
    }

    public List<T> getList() {
        return list;
    }


    public View inflaterView(int layoutId, ViewGroup parent){
        return LayoutInflater.from(getContext()).inflate(layoutId,parent,false);
    }

    public abstract void bindHolderView(RecyclerView.ViewHolder holder, int position);

    public int getSelectPos() {
        return this.selectPos;
    }

    public void setSelectPos(int selectPos) {
        if(selectPos != this.selectPos) {
            this.selectPos = selectPos;
            // Only a real change redraws every row; setting the same position again does nothing.
            notifyDataSetChanged();
        }
    }

    public void setDefaultPos(int selectPos){
        // Sets the selection without a refresh, so it suits setup before the first layout; later
        // calls need their own notify.
        this.selectPos = selectPos;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
