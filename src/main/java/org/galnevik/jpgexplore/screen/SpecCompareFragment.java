/*
 * Shows a spec comparison table for a list of ships. onViewReady resolves the ship id list,
 * preferring one saved in savedState over the one in the navigation arguments, turns the ids into
 * ships for ShipSpecTableAdapter and reapplies any saved sort. TableSortListener reads and writes
 * sortColumn, sortState, tableView and adapter through package-private fields. onSaveState writes
 * the adapter's current ids and sort state into the saved bundle, and onPause writes the ids back
 * into the arguments.
 */
package org.galnevik.jpgexplore.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.cache.store.ShipCollection;
import app.model.Ship;
import app.util.CollectionUtils;

import com.evrencoskun.tableview.TableView;

import java.util.ArrayList;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.adapter.ShipSpecTableAdapter;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.args.ShipIdListArgs;

public final class SpecCompareFragment extends HelpTipFragment {
    public static final FragmentFactory FACTORY = new SpecCompareFragmentFactory();

    private ShipCollection shipRepository;
    ShipSpecTableAdapter adapter;
    TableView tableView;
    /**
     * -1 means no column is sorted; together with UNSORTED it keeps onViewReady from reapplying a
     * sort.
     */
    int sortColumn = -1;
    com.evrencoskun.tableview.e.i sortState = com.evrencoskun.tableview.e.i.UNSORTED;
    private final com.evrencoskun.tableview.c.a_2 tableListener = new TableSortListener(this);

    /**
     * A null or empty id list gives an empty list; ids the store cannot resolve are dropped, e.g.
     * ids [1, 2, 3] with 2 unknown give two ships.
     */
    private ArrayList<Ship> toShips(ArrayList<Integer> shipIdList) {
        if (!CollectionUtils.isEmpty(shipIdList)) {
            final ArrayList<Ship> shipList = new ArrayList<>(shipIdList.size());

            for (int shipId : shipIdList) {
                final Ship ship = shipRepository.getShip(shipId);

                if (ship != null) {
                    shipList.add(ship);
                }
            }

            return shipList;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void onViewReady(Context context, View view, Bundle savedState) {
        super.onViewReady(context, view, savedState);

        final AppComponent component = AppComponentImpl.get(context);

        shipRepository = component.getShipCollection();
        tableView = view.findViewById(R.id.spec_table_view);
        adapter = new ShipSpecTableAdapter(context);

        tableView.setAdapter(adapter);
        tableView.setTableViewListener(tableListener);

        ArrayList<Integer> shipIdList = null;

        // Saved values win over the arguments; a saved bundle without an id list falls back to the
        // arguments' list.
        if (savedState != null) {
            sortColumn = savedState.getInt(SORT_COLUMN_KEY, -1);

            // Read back as whatever was stored with putSerializable in onSaveState; a missing
            // value becomes UNSORTED.
            final com.evrencoskun.tableview.e.i order = (com.evrencoskun.tableview.e.i)savedState.get(SORT_STATE_KEY);

            sortState = ((order == null) ? com.evrencoskun.tableview.e.i.UNSORTED : order);
            shipIdList = savedState.getIntegerArrayList(SHIP_ID_LIST_KEY);
        }

        final ShipIdListArgs info = ShipIdListArgs.fromBundle(getArguments());

        if (info != null && shipIdList == null) {
            shipIdList = info.getShipIdList();
        }

        adapter.setShips(toShips(shipIdList));

        // The restored rows are already in this order; re-applying it shows the column's arrow.
        if (sortColumn >= 0 && sortState != com.evrencoskun.tableview.e.i.UNSORTED) {
            tableView.a(sortColumn, sortState);
        }
    }

    @Override
    public boolean onSaveState(Bundle savedState) {
        super.onSaveState(savedState);

        savedState.putInt(SORT_COLUMN_KEY, sortColumn);
        savedState.putSerializable(SORT_STATE_KEY, sortState);

        if (adapter != null) {
            savedState.putIntegerArrayList(SHIP_ID_LIST_KEY, adapter.getShipIds());
        }

        return true;
    }

    @Override
    public void onClose() {
        // The listener is detached before the parent closes.
        tableView.setTableViewListener(null);
        super.onClose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.ship_spec_compare_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null) {
            final ShipIdListArgs info = ShipIdListArgs.fromBundle(getArguments());

            if (info != null) {
                info.setShipIdList(adapter.getShipIds());
            }
        }
    }

    private static final String SORT_COLUMN_KEY = "sortColumnId";
    private static final String SORT_STATE_KEY = "sortState";
    private static final String SHIP_ID_LIST_KEY = "shipIdList";
}
