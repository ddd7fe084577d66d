// Stand-in for the spec table library's (com.evrencoskun.tableview, a 0.8.8-era TableView) view holder base; written from its callers.
package com.evrencoskun.tableview.a.a.a;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of every cell, column header and row header of a TableView.
 */
public abstract class b_2 extends RecyclerView.ViewHolder {
    public b_2(View itemView) {
        super(itemView);
    }
}
