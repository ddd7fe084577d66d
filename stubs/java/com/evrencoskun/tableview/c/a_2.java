// Stand-in for the spec table library's (com.evrencoskun.tableview, a 0.8.8-era TableView) table listener; written from its callers.
package com.evrencoskun.tableview.c;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Clicks and long presses on a TableView's column headers, row headers and cells.
 */
public interface a_2 {
    /** Cell clicked. */
    void a(RecyclerView.ViewHolder holder, int column, int row);

    /** Cell long-pressed. */
    void b(RecyclerView.ViewHolder holder, int column, int row);

    /** Column header clicked. */
    void c(RecyclerView.ViewHolder holder, int column);

    /** Column header long-pressed. */
    void b(RecyclerView.ViewHolder holder, int column);

    /** Row header clicked. */
    void a(RecyclerView.ViewHolder holder, int row);

    /** Row header long-pressed. */
    void d(RecyclerView.ViewHolder holder, int row);
}
