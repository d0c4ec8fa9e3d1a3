/*
 * Wraps a StickyListHeadersAdapter in HeaderAdapter, which adds a header row at the start of every
 * group. HeaderAdapter rebuilds its row map whenever the wrapped adapter reports a change. After
 * the rows are drawn, dispatchDraw draws the header of the first visible row's group at the top,
 * pushing it up as the next header row arrives. Any other adapter is passed to ListView as it is,
 * and nothing sticky is drawn.
 */
package com.selnovan.newplayer.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView that puts a header row before each group of a StickyListHeadersAdapter (a group is a
 * run of rows with the same header id) and keeps the current group's header drawn at the top.
 */
public class StickyListHeadersListView extends ListView {
    /**
     * Null when the current adapter is not a StickyListHeadersAdapter.
     */
    private HeaderAdapter headerAdapter;
    /**
     * Passed back as convertView so the sticky header view is reused across frames.
     */
    private View stickyHeader;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headerAdapter != null) {
            // Detaches the old wrapper's observer so the old adapter no longer rebuilds a wrapper
            // that is not in use.
            headerAdapter.adapter.unregisterDataSetObserver(headerAdapter.observer);
        }
        if (adapter instanceof StickyListHeadersAdapter) {
            headerAdapter = new HeaderAdapter((StickyListHeadersAdapter) adapter);
            super.setAdapter(headerAdapter);
        } else {
            headerAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing to draw without a sticky adapter or visible rows.
        if (headerAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        // Guards against a first visible position past the rows, for example right after the data
        // shrank.
        if (first >= headerAdapter.getCount()) {
            return;
        }
        // itemAt maps a header row or an item row to an item of its group, so the header for that
        // group is shown.
        stickyHeader = headerAdapter.adapter.getHeaderView(headerAdapter.itemAt(first), stickyHeader, this);
        // Measured at the list's exact width and whatever height the header needs.
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = stickyHeader.getMeasuredHeight();
        stickyHeader.layout(0, 0, getWidth(), height);
        // The next group's header row pushes the sticky one up as it arrives.
        int offset = 0;
        // Scans the visible rows below the first one for the next header row. Its top minus the
        // sticky header's height, capped at 0, gives the shift. For example, a height of 40 and a
        // top of 25 give -15.
        for (int i = 1; i < getChildCount(); i++) {
            if (headerAdapter.isHeader(first + i)) {
                offset = Math.min(0, getChildAt(i).getTop() - height);
                break;
            }
        }
        // Saves and restores the canvas so the translation does not affect later drawing.
        canvas.save();
        canvas.translate(0, offset);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * Rows of the wrapped adapter with a header row inserted wherever the header id changes.
     * A header row is stored as -(item + 1), item being the first position of its group.
     */
    private static class HeaderAdapter extends BaseAdapter {
        final StickyListHeadersAdapter adapter;
        DataSetObserver observer;
        /**
         * Example: header ids [a, a, b] give rows [-1, 0, 1, -3, 2], with header rows before items
         * 0 and 2.
         */
        private final List<Integer> rows = new ArrayList<Integer>();

        HeaderAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
            buildRows();
            // The observer is kept in a field so setAdapter can unregister it later.
            adapter.registerDataSetObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // The rows are rebuilt before notifying, so the list reads counts that match
                    // the new data.
                    buildRows();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    buildRows();
                    notifyDataSetInvalidated();
                }
            });
        }

        private void buildRows() {
            rows.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each id is compared only with the one before it, so equal ids that are not next
                // to each other start separate groups.
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    rows.add(-(i + 1));
                }
                rows.add(i);
            }
        }

        boolean isHeader(int row) {
            // Returns false past the end, which lets dispatchDraw probe first + i without a bounds
            // check.
            return row < rows.size() && rows.get(row) < 0;
        }

        int itemAt(int row) {
            int value = rows.get(row);
            // Decodes a header row back to its group's first item, for example -3 to 2.
            return value < 0 ? -value - 1 : value;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int row) {
            return isHeader(row) ? null : adapter.getItem(itemAt(row));
        }

        @Override
        public long getItemId(int row) {
            // Header rows have no wrapped item, so -1 is returned for them.
            return isHeader(row) ? -1 : adapter.getItemId(itemAt(row));
        }

        @Override
        public int getViewTypeCount() {
            // Header rows get one extra view type so recycled header views are never handed to
            // item rows.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int row) {
            // The header type number equals the wrapped type count, one past the last wrapped
            // type.
            return isHeader(row) ? adapter.getViewTypeCount() : adapter.getItemViewType(itemAt(row));
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header rows are disabled, as isEnabled shows.
            return false;
        }

        @Override
        public boolean isEnabled(int row) {
            return !isHeader(row) && adapter.isEnabled(itemAt(row));
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            if (isHeader(row)) {
                // Because header rows have their own view type, convertView here is a recycled
                // header view or null.
                return adapter.getHeaderView(itemAt(row), convertView, parent);
            }
            return adapter.getView(itemAt(row), convertView, parent);
        }
    }
}
