// Stand-in for the spec table library's (com.evrencoskun.tableview, a 0.8.8-era TableView) column header layout manager; written from its callers.
package com.evrencoskun.tableview.layoutmanager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.a.a.a.b_2;

/**
 * Horizontal layout of the column header row.
 */
public class ColumnHeaderLayoutManager extends LinearLayoutManager {
    private final RecyclerView recyclerView;

    public ColumnHeaderLayoutManager(Context context, RecyclerView recyclerView) {
        super(context, RecyclerView.HORIZONTAL, false);
        this.recyclerView = recyclerView;
    }

    /**
     * Holder of the column header now laid out at the position, null when it is not.
     */
    public b_2 e(int position) {
        final View view = findViewByPosition(position);
        return view == null ? null : (b_2) recyclerView.getChildViewHolder(view);
    }
}
