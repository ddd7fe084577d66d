/*
 * Handles clicks in a dialog of processing choices over a list of selected ship ids. It looks up
 * the clicked ChoiceItem in the adapter and runs the matching AppNavigator screen or DialogFactory
 * search with the held list. It cancels the dialog afterwards. The Context is held weakly, so once
 * the reference is cleared a click only closes the dialog.
 */
package org.galnevik.jpgexplore.navigation;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.ui.dialog.ChoiceAdapter;
import org.galnevik.jpgexplore.ui.dialog.ChoiceItem;

import app.search.ranking.SearchOptions;

final class ProcessDialogListener implements DialogInterface.OnClickListener {
    /**
     * These are raw types: contextRef is cast to Context when read, and items is passed to methods
     * that expect ArrayList<Integer>.
     */
    final WeakReference contextRef;
    final ArrayList items;
    final ChoiceAdapter adapter;

    ProcessDialogListener(WeakReference contextRef, ChoiceAdapter adapter, ArrayList items) {
        this.contextRef = contextRef;
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = (Context) contextRef.get();
        // which is the adapter position, but dispatch uses the item's text resource, so the
        // adapter's order can change without remapping the cases.
        ChoiceItem item = adapter.getItem(which);
        if(item != null && context != null) {
            switch(item.textRes) {
                case R.string.loaner_ships:
                    AppNavigator.openLoanerShips(context, items);
                    break;
                case R.string.buy_ship:
                    AppNavigator.openMarketBuyShips(context, items);
                    break;
                case R.string.upgrade_ship:
                    AppNavigator.openMarketUpgradeFrom(context, items);
                    break;
                case R.string.upgrade_to_ship:
                    AppNavigator.openMarketUpgradeTo(context, items);
                    break;
                case R.string.compare_selected:
                    AppNavigator.openShipCompare(context, items);
                    break;
                case R.string.optimal_upgrades:
                    // The shared presets are copied first: shareWithOptions sets the selection's names and flags on the builder.
                    DialogFactory.shareWithOptions(context, items, new SearchOptions.Builder(SearchOptions.DEFAULT.copy()));
                    break;
                case R.string.optimal_upgrades_slow:
                    DialogFactory.shareWithOptions(context, items, new SearchOptions.Builder(SearchOptions.DEEP.copy()));
                    break;
                case R.string.remaining_upgrades:
                    DialogFactory.shareWithOptions(context, items, new SearchOptions.Builder(SearchOptions.REMAINING_PATH.copy()));
                    break;
                default:
                    // The warning reports the position, not the unmatched resource id.
                    Log.w(DialogFactory.TAG, "Unknown process action index: " + which);
            }
        }
        // Runs after every click, including unknown choices, a null item and a cleared context.
        dialog.cancel();
    }
}
