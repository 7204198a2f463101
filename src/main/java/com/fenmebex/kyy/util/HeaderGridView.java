package com.fenmebex.kyy.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with one full-width header above its cells (the shop banner). The header fills the
 * first row: its first cell holds it, the other cells of that row are blank and as tall as it.
 * The header is kept by the view, so every setAdapter call shows it again.
 */
public class HeaderGridView extends GridView {

    /**
     * Cells of the header row: android:numColumns of the layout.
     */
    private final int columns;
    private FrameLayout header;
    private ListAdapter originalAdapter;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        columns = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 1);
    }

    public void addHeaderView(View v) {
        header = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // the whole width of the grid, not of one column
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                width = Math.max(width, MeasureSpec.getSize(widthMeasureSpec));
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        header.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        originalAdapter = adapter;
        super.setAdapter(header == null ? adapter : new HeaderAdapter(adapter));
    }

    /**
     * The adapter given to setAdapter, without the header row.
     */
    public ListAdapter getOriginalAdapter() {
        return originalAdapter;
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter cells;

        HeaderAdapter(ListAdapter cells) {
            this.cells = cells;
        }

        @Override
        public int getCount() {
            return columns + cells.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < columns ? null : cells.getItem(position - columns);
        }

        @Override
        public long getItemId(int position) {
            return position < columns ? -1 : cells.getItemId(position - columns);
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= columns;
        }

        @Override
        public int getItemViewType(int position) {
            return position < columns ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : cells.getItemViewType(position - columns);
        }

        @Override
        public int getViewTypeCount() {
            return cells.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return header;
            }
            if (position < columns) {
                View blank = new View(parent.getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                    }
                };
                blank.setVisibility(INVISIBLE);
                return blank;
            }
            return cells.getView(position - columns, convertView, parent);
        }

        // the cells' own notifyDataSetChanged reaches the grid
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            cells.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            cells.unregisterDataSetObserver(observer);
        }
    }
}
