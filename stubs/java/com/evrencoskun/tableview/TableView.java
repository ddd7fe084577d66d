// Stand-in for the spec table library's (com.evrencoskun.tableview, a 0.8.8-era TableView) table view; written from its callers.
package com.evrencoskun.tableview;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.e.i;
import com.evrencoskun.tableview.layoutmanager.ColumnHeaderLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A table: the adapter's corner view top left, a row of column headers, a column of row headers
 * and the cells; cells scroll with both header lines. a(column, order) sorts the rows (row
 * headers with them) by that column and shows the order on the column header.
 */
public class TableView extends LinearLayout {
    public static final int COLUMN_WIDTH_DP = 96;
    public static final int ROW_HEIGHT_DP = 48;
    public static final int ROW_HEADER_WIDTH_DP = 120;
    public static final int COLUMN_HEADER_HEIGHT_DP = 56;

    private final FrameLayout cornerView;
    private final RecyclerView columnHeaderView;
    private final RecyclerView rowHeaderView;
    private final RecyclerView cellView;
    private final SyncScrollView headerScroll;
    private final SyncScrollView cellScroll;
    private final com.evrencoskun.tableview.e.e sortHelper;
    private final List<com.evrencoskun.tableview.e.f> sortStateListeners = new ArrayList<>();
    private com.evrencoskun.tableview.a.a_2<?, ?, ?> adapter;
    private com.evrencoskun.tableview.c.a_2 listener;
    private int sortedColumn = -1;
    private boolean syncingRows;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library's TableView extends FrameLayout and reads XML attributes such as
        // row_header_width and column_header_height. This stub is a vertical LinearLayout that
        // ignores those attributes, so its header sizes are always the fixed dp constants above.
        setOrientation(VERTICAL);

        final LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, dp(this, COLUMN_HEADER_HEIGHT_DP)));
        cornerView = new FrameLayout(context);
        header.addView(cornerView, new LayoutParams(dp(this, ROW_HEADER_WIDTH_DP), LayoutParams.MATCH_PARENT));
        headerScroll = new SyncScrollView(context);
        header.addView(headerScroll, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        columnHeaderView = new RecyclerView(context);
        final ColumnHeaderLayoutManager columnHeaderLayout = new ColumnHeaderLayoutManager(context, columnHeaderView);
        columnHeaderView.setLayoutManager(columnHeaderLayout);
        headerScroll.addView(columnHeaderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final LinearLayout body = new LinearLayout(context);
        body.setOrientation(HORIZONTAL);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        rowHeaderView = new RecyclerView(context);
        rowHeaderView.setLayoutManager(new LinearLayoutManager(context));
        body.addView(rowHeaderView, new LayoutParams(dp(this, ROW_HEADER_WIDTH_DP), LayoutParams.MATCH_PARENT));
        cellScroll = new SyncScrollView(context);
        body.addView(cellScroll, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        cellView = new RecyclerView(context);
        cellView.setLayoutManager(new LinearLayoutManager(context));
        cellScroll.addView(cellView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        headerScroll.partner = cellScroll;
        cellScroll.partner = headerScroll;
        final RecyclerView.OnScrollListener rowSync = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (!syncingRows && dy != 0) {
                    syncingRows = true;
                    (view == rowHeaderView ? cellView : rowHeaderView).scrollBy(0, dy);
                    syncingRows = false;
                }
            }
        };
        rowHeaderView.addOnScrollListener(rowSync);
        cellView.addOnScrollListener(rowSync);

        sortHelper = new com.evrencoskun.tableview.e.e(columnHeaderLayout);
        // One column is sorted at a time: sorting another clears the previous column's order.
        sortStateListeners.add(new com.evrencoskun.tableview.e.f() {
            @Override
            public void a(int column, i order) {
                if (sortedColumn != column && sortedColumn >= 0) {
                    sortHelper.a(sortedColumn, i.UNSORTED);
                }
                sortHelper.a(column, order);
                sortedColumn = order == i.UNSORTED ? -1 : column;
            }
        });
    }

    public static int dp(View view, int dp) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(com.evrencoskun.tableview.a.a_2<?, ?, ?> tableAdapter) {
        adapter = tableAdapter;
        tableAdapter.setTableView(this);
        columnHeaderView.setAdapter(tableAdapter.getColumnHeaderAdapter());
        rowHeaderView.setAdapter(tableAdapter.e());
        cellView.setAdapter(tableAdapter.getCellRowAdapter());
        cornerView.removeAllViews();
        final View corner = tableAdapter.a();
        if (corner != null) {
            cornerView.addView(corner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void setTableViewListener(com.evrencoskun.tableview.c.a_2 tableViewListener) {
        listener = tableViewListener;
    }

    public com.evrencoskun.tableview.c.a_2 getTableViewListener() {
        return listener;
    }

    public i getSortingStatus(int column) {
        return sortHelper.a(column);
    }

    /**
     * Sorts the rows by the content of the column's cells (nulls first when ascending); equal
     * contents keep their order. UNSORTED leaves the rows as they are and clears the column's arrow.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void a(int column, i order) {
        if (adapter == null) {
            return;
        }
        if (order != i.UNSORTED) {
            final com.evrencoskun.tableview.a.a.a_2 rows = adapter.getCellRowAdapter();
            final com.evrencoskun.tableview.a.a.a_2 headers = adapter.e();
            final List oldRows = rows.getItems();
            final List oldHeaders = headers.getItems();
            final List sortedRows = new ArrayList(oldRows);
            Collections.sort(sortedRows, new com.evrencoskun.tableview.e.d(column, order));
            final List sortedHeaders = new ArrayList(oldHeaders);
            Collections.sort(sortedHeaders, new com.evrencoskun.tableview.e.b_2(oldHeaders, oldRows, column, order));

            final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new com.evrencoskun.tableview.e.c_2(oldRows, sortedRows, column));
            rows.setItems(sortedRows, false);
            headers.setItems(sortedHeaders, true);
            diff.dispatchUpdatesTo(rows);
        }
        for (com.evrencoskun.tableview.e.f stateListener : sortStateListeners) {
            stateListener.a(column, order);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final com.evrencoskun.tableview.d.b_2 state = new com.evrencoskun.tableview.d.b_2(super.onSaveInstanceState());
        final View first = cellView.getChildCount() > 0 ? cellView.getChildAt(0) : null;
        state.rowPosition = first == null ? 0 : Math.max(cellView.getChildAdapterPosition(first), 0);
        state.scrollX = cellScroll.getScrollX();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable saved) {
        if (!(saved instanceof com.evrencoskun.tableview.d.b_2)) {
            super.onRestoreInstanceState(saved);
            return;
        }
        final com.evrencoskun.tableview.d.b_2 state = (com.evrencoskun.tableview.d.b_2) saved;
        super.onRestoreInstanceState(state.getSuperState());
        rowHeaderView.scrollToPosition(state.rowPosition);
        cellView.scrollToPosition(state.rowPosition);
        post(() -> cellScroll.scrollTo(state.scrollX, 0));
    }

    /**
     * Horizontal scroller that moves its partner (the other header line) along with it.
     */
    private static final class SyncScrollView extends HorizontalScrollView {
        SyncScrollView partner;

        SyncScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
            super.onScrollChanged(left, top, oldLeft, oldTop);
            if (partner != null && partner.getScrollX() != left) {
                partner.scrollTo(left, 0);
            }
        }
    }
}
