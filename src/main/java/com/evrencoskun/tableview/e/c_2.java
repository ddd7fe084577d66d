/*
 * DiffUtil callback that compares old and new row lists by the cell at a single column. Items
 * count as the same when that cell's getId values are equal, and as having the same contents when
 * their getContent values are equal.
 */
package com.evrencoskun.tableview.e;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class c_2 extends DiffUtil.Callback {
    private int c;
    private List<List<g>> b;
    private List<List<g>> a;

    public c_2(List<List<g>> oldRows, List<List<g>> newRows, int columnIndex) {
        this.a = oldRows;
        this.b = newRows;
        this.c = columnIndex;
    }

    @Override
    public int getOldListSize() {
        return this.a.size();
    }

    @Override
    public int getNewListSize() {
        return this.b.size();
    }

    @Override
    public boolean areItemsTheSame(int oldRowPosition, int newRowPosition) {
        // Positions outside either list, or rows too short to hold the column, count as different
        // items instead of throwing; for example, with column 3 a row of 3 cells gives false.
        if (this.a.size() > oldRowPosition && this.b.size() > newRowPosition && this.a.get(oldRowPosition).size() > this.c && this.b.get(newRowPosition).size() > this.c) {
            return this.a.get(oldRowPosition).get(this.c).getId().equals(this.b.get(newRowPosition).get(this.c).getId());
        }
        return false;
    }

    @Override
    public boolean areContentsTheSame(int oldRowPosition, int newRowPosition) {
        // Uses the same bounds guard as areItemsTheSame, so a short row reports changed contents.
        if (this.a.size() > oldRowPosition && this.b.size() > newRowPosition && this.a.get(oldRowPosition).size() > this.c && this.b.get(newRowPosition).size() > this.c) {
            return this.a.get(oldRowPosition).get(this.c).getContent().equals(this.b.get(newRowPosition).get(this.c).getContent());
        }
        return false;
    }
}
