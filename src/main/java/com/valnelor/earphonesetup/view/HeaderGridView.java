package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header rows above the items. Each header fills a whole row and takes
 * numColumns positions: its first cell shows the header stretched across the row, the other
 * cells are empty. Item positions (onItemClick) therefore count the header cells, e.g. item 0
 * is at position 3 below one header in a 3-column grid. The grid needs a fixed numColumns, and
 * headers are added before setAdapter.
 */
public class HeaderGridView extends GridView {

    private final ArrayList<View> headers = new ArrayList<>();
    /** Set through setNumColumns, also from the GridView constructor (so no initialiser here). */
    private int columns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View header) {
        headers.add(header);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        columns = numColumns;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    private int columnCount() {
        return columns > 0 ? columns : Math.max(getNumColumns(), 1);
    }

    /** The cell that holds a header; it measures itself as wide as the grid's content area. */
    private class HeaderCell extends FrameLayout {

        HeaderCell(View header) {
            super(HeaderGridView.this.getContext());
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * An empty cell of a header row. GridView starts the next row below the row's last cell, so
     * it takes the height of the header.
     */
    private static class FillerCell extends View {

        private final View cell;

        FillerCell(Context context, View cell) {
            super(context);
            this.cell = cell;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), cell.getMeasuredHeight());
        }
    }

    /** Puts numColumns cells per header in front of the wrapped adapter's items. */
    private class HeaderAdapter implements ListAdapter {

        private final ListAdapter adapter;
        private final ArrayList<View> cells = new ArrayList<>();

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            for (View header : headers) {
                cells.add(new HeaderCell(header));
            }
        }

        private int headerCells() {
            return headers.size() * columnCount();
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            View cell = cells.get(position / columnCount());
            // GridView.onMeasure asks for the shown cell again and marks it to be added anew, which
            // would attach the header twice: it measures a filler instead.
            return position % columnCount() == 0 && cell.getParent() != HeaderGridView.this ? cell
                    : new FillerCell(getContext(), cell);
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are never recycled into items.
            return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_IGNORE
                    : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
