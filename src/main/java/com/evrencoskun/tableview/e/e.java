/*
 * Keeps the sort state of each column as a list of (column, order) entries. A lookup of a column
 * with no entry returns a shared UNSORTED sentinel. Setting an order replaces any existing entry
 * for that column, adds a new one only when the order is not UNSORTED, and then passes the order
 * to the column header's view holder through the layout manager.
 */
package com.evrencoskun.tableview.e;

import com.evrencoskun.tableview.a.a.a.AbstractSorterViewHolder;
import com.evrencoskun.tableview.layoutmanager.ColumnHeaderLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class e {
    /**
     * The sentinel is never added to the list; a(int, i) recognises it by identity so that it is
     * never removed.
     */
    private static a_2 a = new a_2(-1, i.UNSORTED);
    private ColumnHeaderLayoutManager c;
    private List<a_2> b = new ArrayList();

    public e(ColumnHeaderLayoutManager layoutManager) {
        this.c = layoutManager;
    }

    private static class a_2 {
        private int a;
        private i b;

        public a_2(int columnIndex, i order) {
            this.a = columnIndex;
            this.b = order;
        }
    }

    /**
     * Linear search that returns the first entry for the column; a(int, i) keeps at most one entry
     * per column.
     */
    private a_2 b(int columnIndex) {
        for (int index = 0; index < this.b.size(); index++) {
            a_2 entry = this.b.get(index);
            if (entry.a == columnIndex) {
                return entry;
            }
        }
        return a;
    }

    private void b(int columnIndex, i order) {
        // A null holder leaves only the stored state changed; a non-null holder of any other type
        // than AbstractSorterViewHolder throws.
        com.evrencoskun.tableview.a.a.a.b_2 holder = this.c.e(columnIndex);
        if (holder != null) {
            if (holder instanceof AbstractSorterViewHolder) {
                ((AbstractSorterViewHolder) holder).a(order);
                return;
            }
            throw new IllegalArgumentException("Column Header ViewHolder must extend AbstractSorterViewHolder");
        }
    }

    public i a(int columnIndex) {
        return b(columnIndex).b;
    }

    /**
     * Example: setting column 2 to UNSORTED removes its entry and adds none, so a(2) then returns
     * UNSORTED from the sentinel.
     */
    public void a(int columnIndex, i order) {
        a_2 sorter = b(columnIndex);
        if (sorter != a) {
            this.b.remove(sorter);
        }
        if (order != i.UNSORTED) {
            this.b.add(new a_2(columnIndex, order));
        }
        b(columnIndex, order);
    }
}
