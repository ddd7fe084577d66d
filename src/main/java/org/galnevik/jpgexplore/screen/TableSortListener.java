/*
 * Table listener for SpecCompareFragment that writes sort changes directly into the fragment's
 * fields and opens a ship's info screen for a chosen row; four of its six callbacks do nothing.
 */
package org.galnevik.jpgexplore.screen;

import androidx.recyclerview.widget.RecyclerView;

import org.galnevik.jpgexplore.navigation.AppNavigator;

class TableSortListener implements com.evrencoskun.tableview.c.a_2 {
    final SpecCompareFragment fragment;

    TableSortListener(SpecCompareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void c(RecyclerView.ViewHolder holder, int col) {
        if (fragment.sortColumn != col) {
            fragment.sortColumn = col;
            fragment.sortState = com.evrencoskun.tableview.e.i.ASCENDING;
        } else if (fragment.sortState == com.evrencoskun.tableview.e.i.ASCENDING) {
            fragment.sortState = com.evrencoskun.tableview.e.i.DESCENDING;
        } else {
            fragment.sortState = com.evrencoskun.tableview.e.i.ASCENDING;
        }

        fragment.tableView.a(col, fragment.sortState);
        fragment.adapter.refresh();
    }

    @Override
    public void b(RecyclerView.ViewHolder holder, int col) {
        // do nothing
    }

    @Override
    public void a(RecyclerView.ViewHolder holder, int index) {
        AppNavigator.openBasicShipInfo(fragment.getContext(), fragment.adapter.getShipId(index));
    }

    @Override
    public void b(RecyclerView.ViewHolder holder, int rowPos, int colPos) {
        // do nothing
    }

    @Override
    public void d(RecyclerView.ViewHolder holder, int rowPos) {
        // do nothing
    }

    @Override
    public void a(RecyclerView.ViewHolder holder, int colPos, int rowPos) {
        // do nothing
    }
}
