package com.fenmebex.kyy.util;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that can show full-width header views above its cells, e.g. the shop banner above
 * the goods grid.
 * <p>
 * Each header takes one whole row: its first cell holds the header in a container that measures
 * itself to the full width of the grid, the other cells of that row are invisible spacers. The
 * adapter given to setAdapter is wrapped so the headers come first; the headers are kept by this
 * view, so every later setAdapter call shows them again.
 */
public class HeaderGridView extends GridView {

    /**
     * A header view with its full-width container.
     */
    private static class FixedViewInfo {
        View view;
        ViewGroup viewContainer;
        Object data;
        boolean isSelectable;
    }

    private final List<FixedViewInfo> mHeaderViewInfos = new ArrayList<>();
    /**
     * The adapter last given to setAdapter, before wrapping.
     */
    private ListAdapter mOriginalAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a full-width, not selectable header above the cells.
     */
    public void addHeaderView(View v) {
        addHeaderView(v, null, false);
    }

    /**
     * Adds a full-width header above the cells. Headers appear in the order they were added.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        if (v == null) {
            return;
        }
        // A header view may belong to one grid row only.
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        FixedViewInfo info = new FixedViewInfo();
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        info.view = v;
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        mHeaderViewInfos.add(info);

        // An adapter set earlier is wrapped again, so the new header shows at once.
        if (mOriginalAdapter != null) {
            setAdapter(mOriginalAdapter);
        }
    }

    public int getHeaderViewCount() {
        return mHeaderViewInfos.size();
    }

    /**
     * Removes a header added before. Returns false when v is not a header of this grid.
     */
    public boolean removeHeaderView(View v) {
        for (int i = 0; i < mHeaderViewInfos.size(); i++) {
            FixedViewInfo info = mHeaderViewInfos.get(i);
            if (info.view == v) {
                mHeaderViewInfos.remove(i);
                info.viewContainer.removeView(v);
                if (mOriginalAdapter != null) {
                    setAdapter(mOriginalAdapter);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOriginalAdapter = adapter;
        if (adapter != null && mHeaderViewInfos.size() > 0) {
            HeaderViewGridAdapter wrapper = new HeaderViewGridAdapter(mHeaderViewInfos, adapter);
            wrapper.setNumColumns(currentNumColumns());
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    /**
     * The adapter given to setAdapter, without the header rows.
     */
    public ListAdapter getOriginalAdapter() {
        return mOriginalAdapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only after measuring (auto_fit), and each header fills one
        // whole row, so the wrapper is told the count and re-laid out when it changed.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            HeaderViewGridAdapter wrapper = (HeaderViewGridAdapter) adapter;
            int columns = currentNumColumns();
            if (wrapper.getNumColumns() != columns) {
                wrapper.setNumColumns(columns);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    private int currentNumColumns() {
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    /**
     * Measures its header to the full inner width of the grid rather than to one column.
     */
    private class FullWidthFixedViewLayout extends FrameLayout {

        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int gridWidth = HeaderGridView.this.getMeasuredWidth();
            if (gridWidth <= 0) {
                gridWidth = MeasureSpec.getSize(widthMeasureSpec);
            }
            int targetWidth = gridWidth - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (targetWidth <= 0) {
                targetWidth = MeasureSpec.getSize(widthMeasureSpec);
            }
            int widthSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightMeasureSpec);
        }
    }

    /**
     * Invisible cell that fills the rest of a header row. It takes the measured height of its
     * header, because the grid starts the next row below the last cell of this one.
     */
    private static class HeaderSpacer extends View {
        private final View mHeader;

        HeaderSpacer(Context context, View header) {
            super(context);
            mHeader = header;
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    /**
     * Puts the header rows before the cells of the wrapped adapter. Header rows take numColumns
     * positions each: the header itself, then invisible spacers of the header's height.
     */
    private static class HeaderViewGridAdapter implements WrapperListAdapter, Filterable {

        private final DataSetObservable mDataSetObservable = new DataSetObservable();
        private final ListAdapter mAdapter;
        private final ArrayList<FixedViewInfo> mHeaderViewInfos;
        private final boolean mIsFilterable;
        private int mNumColumns = 1;
        private boolean mAreAllFixedViewsSelectable;

        HeaderViewGridAdapter(List<FixedViewInfo> headerViewInfos, ListAdapter adapter) {
            mAdapter = adapter;
            mIsFilterable = adapter instanceof Filterable;
            mHeaderViewInfos = new ArrayList<>(headerViewInfos);
            mAreAllFixedViewsSelectable = true;
            for (FixedViewInfo info : mHeaderViewInfos) {
                if (!info.isSelectable) {
                    mAreAllFixedViewsSelectable = false;
                    break;
                }
            }
        }

        int getNumColumns() {
            return mNumColumns;
        }

        void setNumColumns(int numColumns) {
            if (numColumns < 1) {
                numColumns = 1;
            }
            if (mNumColumns != numColumns) {
                mNumColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        private int getHeaderPositions() {
            return mHeaderViewInfos.size() * mNumColumns;
        }

        @Override
        public int getCount() {
            return getHeaderPositions() + (mAdapter == null ? 0 : mAdapter.getCount());
        }

        @Override
        public boolean isEmpty() {
            return (mAdapter == null || mAdapter.isEmpty()) && mHeaderViewInfos.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter == null || (mAreAllFixedViewsSelectable && mAdapter.areAllItemsEnabled());
        }

        @Override
        public boolean isEnabled(int position) {
            int headerPositions = getHeaderPositions();
            if (position < headerPositions) {
                return position % mNumColumns == 0
                        && mHeaderViewInfos.get(position / mNumColumns).isSelectable;
            }
            int adjPosition = position - headerPositions;
            return mAdapter != null && adjPosition < mAdapter.getCount() && mAdapter.isEnabled(adjPosition);
        }

        @Override
        public Object getItem(int position) {
            int headerPositions = getHeaderPositions();
            if (position < headerPositions) {
                if (position % mNumColumns == 0) {
                    return mHeaderViewInfos.get(position / mNumColumns).data;
                }
                return null;
            }
            int adjPosition = position - headerPositions;
            if (mAdapter != null && adjPosition < mAdapter.getCount()) {
                return mAdapter.getItem(adjPosition);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            int headerPositions = getHeaderPositions();
            if (mAdapter != null && position >= headerPositions) {
                int adjPosition = position - headerPositions;
                if (adjPosition < mAdapter.getCount()) {
                    return mAdapter.getItemId(adjPosition);
                }
            }
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter != null && mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerPositions = getHeaderPositions();
            if (position < headerPositions) {
                ViewGroup headerContainer = mHeaderViewInfos.get(position / mNumColumns).viewContainer;
                if (position % mNumColumns == 0) {
                    return headerContainer;
                }
                // The rest of the header row: invisible spacers as tall as the header.
                return new HeaderSpacer(parent.getContext(), headerContainer);
            }
            int adjPosition = position - headerPositions;
            if (mAdapter != null && adjPosition < mAdapter.getCount()) {
                return mAdapter.getView(adjPosition, convertView, parent);
            }
            // Past the last cell of a partly filled row.
            View empty = new View(parent.getContext());
            empty.setVisibility(View.INVISIBLE);
            return empty;
        }

        @Override
        public int getItemViewType(int position) {
            int headerPositions = getHeaderPositions();
            if (position < headerPositions) {
                // Header cells are never recycled into data cells.
                return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            int adjPosition = position - headerPositions;
            if (mAdapter != null && adjPosition < mAdapter.getCount()) {
                return mAdapter.getItemViewType(adjPosition);
            }
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter == null ? 1 : mAdapter.getViewTypeCount();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public Filter getFilter() {
            if (mIsFilterable) {
                return ((Filterable) mAdapter).getFilter();
            }
            return null;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }
    }
}
