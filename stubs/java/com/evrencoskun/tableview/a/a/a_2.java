// Stand-in for the spec table library's (com.evrencoskun.tableview, a 0.8.8-era TableView) list adapter base; written from its callers.
package com.evrencoskun.tableview.a.a;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.a.a.a.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over one list of a TableView (column headers, row headers or cell rows).
 */
public abstract class a_2<T> extends RecyclerView.Adapter<b_2> {
    private List<T> items = new ArrayList<>();

    /** Number of items. */
    public int a() {
        return items.size();
    }

    /** Item at the position, null when out of range. */
    public T d(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Replaces the items (a copy is kept); notify=false leaves the notification to the caller.
     */
    public void setItems(List<T> newItems, boolean notify) {
        items = newItems == null ? new ArrayList<>() : new ArrayList<>(newItems);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
