/*
 * Shows a filterable, checkable list of sell items and lets the user edit, reprice, delete,
 * revert, undo or sync them. onViewReady takes the shared collection, sync controller and hangar
 * API from the app component. It registers this fragment as the listener for the filter bar,
 * button bar, selection panel, adapter and controller, then loads items through the
 * ItemSelectionFilter in the arguments. Every edit goes through the SyncController. A change that
 * reports updates re-runs applyItemFilter through refreshItems, and a toast reports the result. At
 * most one dialog is held in dialogHost, and while one is held isReady() reports the screen as
 * busy to the controller.
 */
package org.galnevik.jpgexplore.buylist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.Collections;
import java.util.Set;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.navigation.DialogFactory;
import org.galnevik.jpgexplore.navigation.SelectionPanelUpdater;
import org.galnevik.jpgexplore.list.adapter.ButtonBarListener;
import org.galnevik.jpgexplore.list.adapter.CheckableItemAdapter;
import org.galnevik.jpgexplore.list.adapter.ItemClickListener;
import org.galnevik.jpgexplore.actions.ActionFilter;
import org.galnevik.jpgexplore.actions.ItemButtonBuilder;
import org.galnevik.jpgexplore.actions.ListingButtonBuilder;
import org.galnevik.jpgexplore.actions.SortChains;
import org.galnevik.jpgexplore.filter.ItemSelectionFilter;
import org.galnevik.jpgexplore.listing.ExtendedActionFilter;
import org.galnevik.jpgexplore.listing.ItemActionDispatcher;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;
import org.galnevik.jpgexplore.ui.ItemsFilterBar;
import org.galnevik.jpgexplore.ui.ListLayoutManager;
import org.galnevik.jpgexplore.ui.ListRecyclerView;
import org.galnevik.jpgexplore.ui.SelectedInfoPanel;
import org.galnevik.jpgexplore.ui.dialog.ChoiceAdapter;
import org.galnevik.jpgexplore.ui.dialog.ChoiceItem;
import org.galnevik.jpgexplore.ui.dialog.DialogHolder;
import org.galnevik.jpgexplore.ui.dialog.SellCountDialog;
import org.galnevik.jpgexplore.ui.dialog.SellPriceDialog;

import app.cache.store.ShipCollection;
import app.data.filter.CompositeFilter;
import app.collect.order.Ordering;
import app.hangar.cache.HangarApi;
import app.hangar.cache.SyncController;
import app.model.SellItem;

public final class SellerItemsFragment extends HelpTipFragment implements ItemsFilterBar.OnFilterChangeListener, View.OnClickListener,
    ButtonBarLayout.OnButtonClickListener, ButtonBarListener<SellItem>, ItemClickListener<SellItem>,
    CheckableItemAdapter.CheckedItemsListener, SelectedInfoPanel.ActionListener, DialogInterface.OnClickListener,
    SyncController.StateChangeListener, SyncController.ReadyCheck {

    public static final FragmentFactory FACTORY = new ScreenFactory();

    /**
     * Used only in onViewReady, to give the adapter its details filter through createIdFilter.
     */
    private HangarApi sellersManager;

    /**
     * Shared collection handed to the sort chains, the button builders, the action filters, the
     * adapter settings and the change-price dialog.
     */
    private ShipCollection sellerIndex;

    /**
     * Source of every item query and edit. It also holds this fragment as its ready check and as a
     * state listener between onViewReady and onClose.
     */
    private SyncController itemsManager;

    private ItemsFilterBar filterBar;

    private ButtonBarLayout statusBar;

    private ListRecyclerView itemsList;

    /**
     * Turns a button id into a change on an ItemSelectionFilter.Builder. A true result means a new
     * filtered list should open.
     */
    private ActionFilter actionsHandler;

    private SelectedInfoPanel selectedInfo;

    /**
     * Installed as the adapter's controls. Its listing filter is replaced on every
     * applyItemFilter, so item buttons follow the current selection.
     */
    private ListingButtonBuilder sellItemsAdapter;

    /**
     * Owns the shown items, the text filter, the reverse-order flag and the checked ids. Its state
     * goes into and comes back from the saved bundle.
     */
    private final CheckableItemAdapter itemsAdapter = new CheckableItemAdapter();

    /**
     * Holds the one dialog currently on screen. isReady() is true only when it holds none.
     */
    private final DialogHolder dialogHost = new DialogHolder();

    /**
     * Formats the string resource with the given values and shows it as a short toast, for example
     * a count of 3 for price_shift_count.
     */
    private void showMessage(int messageId, Object... messageValues) {
        Toast message = Toast.makeText(getContext(), getResources().getString(messageId, messageValues), Toast.LENGTH_SHORT);
        message.show();
    }

    /**
     * Copies the currently checked ids into the builder so the selection travels with the
     * navigation request.
     */
    private void openFilteredBuyList(Context context, ItemSelectionFilter.Builder buylist) {
        buylist.setSelectedItemIds(itemsAdapter.getCheckedItemIds());
        AppNavigator.openSellerItems(context, buylist);
    }

    /**
     * Rebuilds the whole screen from one selection. SortChains derives both the filter chain and
     * the comparator, the header is reset and the button bar is rebuilt. The listing filter is
     * replaced, and the adapter then receives the controller's query result.
     */
    private void applyItemFilter(Context context, ItemSelectionFilter selection) {
        SortChains order = new SortChains(selection, sellerIndex);

        CompositeFilter<SellItem> filter = order.getChain();
        Ordering<SellItem> sort = order.getComparator();

        filterBar.setHeaderText(R.string.sell_items);
        filterBar.setHeaderInfoText(null);

        ItemButtonBuilder buttonBuilder = new ItemButtonBuilder(sellerIndex);
        buttonBuilder.bindItem(context, selection);
        buttonBuilder.build(statusBar);

        sellItemsAdapter.setListingFilter(new ExtendedActionFilter(selection, sellerIndex));

        itemsAdapter.setItems(itemsManager.queryShips(filter, sort));
    }

    /**
     * Maps LOADING, SAVING and SYNC to a busy text. Any other state maps to 0, so no dialog
     * appears. Nothing happens while the fragment has no context.
     */
    private void showSyncState(SyncController.SyncState syncState) {
        if (getContext() != null) {
            int busyText;

            switch (syncState) {
                case LOADING:
                    busyText = R.string.loading_status;
                    break;
                case SAVING:
                    busyText = R.string.saving_status;
                    break;
                case SYNC:
                    busyText = R.string.sync_status;
                    break;
                default:
                    busyText = 0;
            }

            if (busyText != 0) {
                // The held dialog makes isReady() return false until it is dismissed.
                dialogHost.setDialog(DialogFactory.showMessageDialog(getContext(), busyText, false));
            }
        }
    }

    /**
     * Opens the price-shift dialog for the given ids. An empty set or a missing context shows
     * nothing.
     */
    private void showSelectionStatus(Set<Integer> itemIds) {
        if (!itemIds.isEmpty() && getContext() != null) {
            dialogHost.setDialog(DialogFactory.showShiftSellPriceDialog(getContext(), new SelectionDialogListener(this, itemIds)));
        }
    }

    /**
     * The held dialog is dismissed whatever button was pressed. Only BUTTON_POSITIVE writes the
     * dialog's price and count for the item. The list is refreshed only when the controller
     * reports a change, but a toast appears either way.
     */
    private void applyItemChange(SellCountDialog dialog, SellItem item, int action) {
        dialogHost.dismiss();

        if (action == DialogInterface.BUTTON_POSITIVE) {
            boolean updated = itemsManager.updateItem(item.getId(), dialog.getPrice(), dialog.getCount());

            if (updated) {
                refreshItems();
            }

            showMessage(updated ? R.string.item_changed : R.string.item_no_changed);
        }
    }

    /**
     * Package-level entry points that hand a dialog button click to the owning fragment's private
     * handlers.
     */
    static void onSellCountClick(SellerItemsFragment owner, SellCountDialog dialog, SellItem item, int action) {
        owner.applyItemChange(dialog, item, action);
    }

    static void onSellPriceClick(SellerItemsFragment owner, SellPriceDialog dialog, Set<Integer> itemIds, int action) {
        owner.applyPriceShift(dialog, itemIds, action);
    }

    /**
     * Only BUTTON_POSITIVE applies the shift. It passes the dialog's price and its isRelative flag
     * along with the ids, and the returned count is both the refresh test and the toast value. A
     * count of 0 still shows the toast.
     */
    private void applyPriceShift(SellPriceDialog dialog, Set<Integer> itemIds, int action) {
        dialogHost.dismiss();

        if (action == DialogInterface.BUTTON_POSITIVE) {
            int updated = itemsManager.shiftPrices(itemIds, dialog.getPrice(), dialog.isRelative());

            if (updated > 0) {
                refreshItems();
            }

            showMessage(R.string.price_shift_count, updated);
        }
    }

    /**
     * Only the first id the set's iterator yields is edited, so with several checked items the
     * chosen one depends on the set's iteration order. Nothing opens when the set is empty, there
     * is no context, or the id has no item.
     */
    private void changeSelectedItem(Set<Integer> itemIds) {
        if (!itemIds.isEmpty() && getContext() != null) {
            SellItem item = itemsManager.getShipById(itemIds.iterator().next());

            if (item != null) {
                dialogHost.setDialog(DialogFactory.showChangeSellPriceDialog(getContext(), sellerIndex, item, new ItemDialogListener(
                    this,
                    item)));
            }
        }
    }

    /**
     * The id set goes to the controller as given. An empty set does not fall back to an all-items
     * variant here.
     */
    private void deleteItems(Set<Integer> itemIds) {
        int updated = itemsManager.deleteItems(itemIds);

        if (updated > 0) {
            refreshItems();
        }

        showMessage(R.string.delete_count, updated);
    }

    /**
     * This helper and the three after it share one pattern. The count comes from the matching
     * count* method, the list is refreshed only when it is above 0, and the count is always shown
     * in a toast.
     */
    private void removeMissingPledges(Set<Integer> itemIds) {
        int updated = countMissingPledges(itemIds);

        if (updated > 0) {
            refreshItems();
        }

        showMessage(R.string.remove_missing_pledge_count, updated);
    }

    private void revertChanges(Set<Integer> itemIds) {
        int updated = countRevertible(itemIds);

        if (updated > 0) {
            refreshItems();
        }

        showMessage(R.string.revert_changes_count, updated);
    }

    private void undoAdd(Set<Integer> itemIds) {
        int updated = countUndoAdd(itemIds);

        if (updated > 0) {
            refreshItems();
        }

        showMessage(R.string.undo_add_count, updated);
    }

    private void undoDelete(Set<Integer> itemIds) {
        int updated = countUndoDelete(itemIds);

        if (updated > 0) {
            refreshItems();
        }

        showMessage(R.string.undo_delete_count, updated);
    }

    /**
     * An empty id set picks the all-items variant. Running this action with nothing checked
     * therefore works on every item rather than on none. The three methods below follow the same
     * rule.
     */
    private int countMissingPledges(Set<Integer> itemIds) {
        return itemIds.isEmpty() ? itemsManager.removeAllMissingPledges() : itemsManager.removeMissingPledges(itemIds);
    }

    private int countRevertible(Set<Integer> itemIds) {
        return itemIds.isEmpty() ? itemsManager.revertAllChanges() : itemsManager.revertChanges(itemIds);
    }

    private int countUndoAdd(Set<Integer> itemIds) {
        return itemIds.isEmpty() ? itemsManager.undoAllAdds() : itemsManager.undoAdds(itemIds);
    }

    private int countUndoDelete(Set<Integer> itemIds) {
        return itemIds.isEmpty() ? itemsManager.undoAllDeletes() : itemsManager.undoDeletes(itemIds);
    }

    /**
     * A message appears only when startSync() returns false.
     */
    private void syncItems() {
        if (!itemsManager.startSync()) {
            showMessage(R.string.unable_sync_items);
        }
    }

    /**
     * The filter is read again from the arguments, so a refresh keeps the selection the screen was
     * opened with. The panel is updated even when the filter is missing, and it is skipped after
     * onClose has cleared it.
     */
    private void refreshItems() {
        ItemSelectionFilter filter = ItemSelectionFilter.fromBundle(getArguments());

        if (filter != null && getContext() != null) {
            applyItemFilter(getContext(), filter);
        }

        SelectedInfoPanel panel = selectedInfo;

        if (panel != null) {
            SelectionPanelUpdater.updatePanel(panel, itemsAdapter);
        }
    }

    /**
     * Dependencies are fetched first because the button builder, the action filter and the adapter
     * settings all need the collection.
     */
    @Override
    public void onViewReady(Context context, View view, Bundle savedState) {
        super.onViewReady(context, view, savedState);

        AppComponent appComponent = AppComponentImpl.get(context);

        sellerIndex = appComponent.getShipCollection();
        itemsManager = appComponent.getSyncController();
        sellersManager = appComponent.getHangarApi();

        sellItemsAdapter = new ListingButtonBuilder(sellerIndex);
        actionsHandler = new ActionFilter(sellerIndex);

        itemsAdapter.setSettings(sellerIndex);
        itemsAdapter.setDetails(sellersManager.createIdFilter());
        itemsAdapter.setControls(sellItemsAdapter);

        filterBar = view.findViewById(R.id.seller_items_bar);
        itemsList = view.findViewById(R.id.seller_items_recycler_view);
        statusBar = view.findViewById(R.id.seller_items_filter_status_bar);
        itemsList.setLayoutManager(new ListLayoutManager(context));
        itemsList.setAdapter(itemsAdapter);
        itemsList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        selectedInfo = view.findViewById(R.id.seller_items_selected_info);
        selectedInfo.setProcessButtonText(R.string.process_selected);
        selectedInfo.setCloseButtonVisible(false);
        selectedInfo.registerListeners();

        filterBar.addFilterWatcher();
        filterBar.setFilterHintText(R.string.search_ship_filter);

        // From here the controller asks isReady(), which is false while any dialog is held.
        itemsManager.setReadyCheck(this);

        filterBar.setOnFilterChangeListener(this);
        filterBar.setOnHeaderTextClickListener(this);
        statusBar.setOnButtonClickListener(this);

        itemsAdapter.setItemClickListener(this);
        itemsAdapter.setButtonBarListener(this);
        itemsAdapter.setCheckedItemsListener(this);

        ItemSelectionFilter filter = ItemSelectionFilter.fromBundle(getArguments());

        if (filter != null) {
            applyItemFilter(context, filter);
            // Preselects the ids stored in the filter, after applyItemFilter has already given the
            // adapter its items.
            itemsAdapter.setCheckedItems(filter.getSelectedItemIds());
        }

        // Restoring after the argument load lets the saved checks, filter and scroll win. The bar
        // text is then set from the adapter's restored filter so the two agree.
        if (savedState != null) {
            itemsAdapter.restoreState(savedState);
            itemsList.restoreState(savedState);
            filterBar.setFilterText(itemsAdapter.getFilter());
        }

        SelectionPanelUpdater.updatePanel(selectedInfo, itemsAdapter);
        selectedInfo.setSelectInfoPanelActionListener(this);

        // The listener is added last. A sync already running would send no new transition, so a
        // non-IDLE state is shown here directly.
        itemsManager.addStateChangeListener(this);

        SyncController.SyncState syncState = itemsManager.getSyncState();

        if (syncState != SyncController.SyncState.IDLE) {
            showSyncState(syncState);
        }
    }

    @Override
    public void onItemClick(View view, SellItem item, boolean selected) {
        // Only taps on the image or the special count open similar market items for the base item.
        // Other views are ignored here.
        int sourceId = view.getId();

        if (sourceId == R.id.sell_item_image || sourceId == R.id.sell_item_special_count) {
            AppNavigator.openMarketSimilar(getContext(), item.getBaseItem());
        }
    }

    /**
     * Reaching IDLE dismisses the busy dialog. The list is refreshed unless the previous state was
     * SAVING. The sync report opens only after SYNC and only when getSyncResult() is non-null. Any
     * other new state replaces the dialog with its own busy message.
     */
    @Override
    public void onStateChanged(SyncController.SyncState prevState, SyncController.SyncState nextState) {
        if (nextState == SyncController.SyncState.IDLE) {
            dialogHost.dismiss();

            if (prevState != SyncController.SyncState.SAVING) {
                refreshItems();
            }

            if (prevState == SyncController.SyncState.SYNC && itemsManager.getSyncResult() != null) {
                AppNavigator.openSheetSyncReport(getContext());
            }
        } else {
            showSyncState(nextState);
        }
    }

    @Override
    public void onFilterChanged(String value) {
        itemsAdapter.setFilter(value);
    }

    @Override
    public void onButtonClick(ButtonBarLayout buttonBarLayout, int buttonId) {
        // Button 2001 toggles the list order
        if (buttonId == 2001) {
            itemsAdapter.setReverseOrder(!itemsAdapter.isReverseOrder());
        } else {
            // The builder starts from the current arguments, and the handler edits it in place.
            // Only a true result opens the new list, which carries the checked ids.
            ItemSelectionFilter.Builder buylist = ItemSelectionFilter.Builder.fromBundle(getArguments());

            if (actionsHandler.handleKey(buylist, buttonId)) {
                openFilteredBuyList(buttonBarLayout.getContext(), buylist);
            }
        }
    }

    @Override
    public void onButtonClick(ButtonBarLayout buttonBarLayout, SellItem item, int buttonId) {
        // Button 50 changes the item, button 51 shifts its sell price
        if (buttonId == 50) {
            changeSelectedItem(Collections.singleton(item.getId()));
        } else if (buttonId == 51) {
            showSelectionStatus(Collections.singleton(item.getId()));
        } else if (!ItemActionDispatcher.dispatchAction(getContext(), item.getBaseItem(), buttonId)) {
            ItemSelectionFilter.Builder buylist = ItemSelectionFilter.Builder.fromBundle(getArguments());

            if (actionsHandler.handleItemKey(buylist, item, buttonId)) {
                openFilteredBuyList(buttonBarLayout.getContext(), buylist);
            }
        }
    }

    @Override
    public void onPanelAction(SelectedInfoPanel.Action action) {
        // process_selected opens the actions dialog with this fragment as its click listener. The
        // choice then arrives in onClick(DialogInterface, int).
        switch (action) {
            case select_all: {
                itemsAdapter.setCheckedAll(true);
                break;
            }
            case select_clear: {
                itemsAdapter.setCheckedAll(false);
                break;
            }
            case process_selected: {
                if (getContext() != null) {
                    dialogHost.setDialog(DialogFactory.showSelectionActionsDialog(
                        getContext(),
                        itemsAdapter.getCheckedItemIds(),
                        this));
                }
                break;
            }
        }
    }

    @Override
    public boolean onSaveState(Bundle outState) {
        // Saves the adapter's state and the list's scroll into the same bundle that onViewReady
        // restores from.
        super.onSaveState(outState);

        itemsAdapter.saveState(outState);
        itemsList.saveState(outState);

        return true;
    }

    @Override
    public boolean isReady() {
        return dialogHost.getDialog() == null;
    }

    @Override
    public void onCheckedItemsChanged() {
        // The panel is null after onClose, so checks changing late do nothing.
        SelectedInfoPanel panel = selectedInfo;

        if (panel != null) {
            SelectionPanelUpdater.updatePanel(panel, itemsAdapter);
        }
    }

    @Override
    public void onClose() {
        // Unhooks the controller's ready check and state listener, the adapter's listeners and the
        // button bar's listener before the base close. The panel is then closed and cleared, so
        // refreshItems and onCheckedItemsChanged skip it afterwards.
        itemsManager.setReadyCheck(null);
        itemsManager.removeStateChangeListener(this);
        itemsAdapter.setItemClickListener(null);
        itemsAdapter.setButtonBarListener(null);
        itemsAdapter.setCheckedItemsListener(null);
        statusBar.setOnButtonClickListener(null);
        filterBar.close();

        SelectedInfoPanel panel = this.selectedInfo;

        if (panel != null) {
            panel.close();

            this.selectedInfo = null;
        }

        dialogHost.dismiss();

        super.onClose();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The action is chosen by the picked ChoiceItem's text resource, not by its position. Only
        // an AlertDialog whose list uses a ChoiceAdapter is handled, and each action reads the
        // checked ids as they are at click time.
        dialogHost.dismiss();

        if (dialog instanceof AlertDialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;

            ListAdapter listAdapter = alertDialog.getListView().getAdapter();

            if (listAdapter instanceof ChoiceAdapter) {
                ChoiceItem item = ((ChoiceAdapter) listAdapter).getItem(which);

                if (item != null) {
                    switch (item.textRes) {
                        case R.string.sell_items_sync: {
                            syncItems();
                            break;
                        }
                        case R.string.change_selected: {
                            changeSelectedItem(itemsAdapter.getCheckedItemIds());
                            break;
                        }
                        case R.string.shift_sell_price: {
                            showSelectionStatus(itemsAdapter.getCheckedItemIds());
                            break;
                        }
                        case R.string.remove_missing_selected: {
                            removeMissingPledges(itemsAdapter.getCheckedItemIds());
                            break;
                        }
                        case R.string.delete_selected: {
                            deleteItems(itemsAdapter.getCheckedItemIds());
                            break;
                        }
                        case R.string.revert_changes_selected: {
                            revertChanges(itemsAdapter.getCheckedItemIds());
                            break;
                        }
                        case R.string.undo_add_selected: {
                            undoAdd(itemsAdapter.getCheckedItemIds());
                            break;
                        }
                        case R.string.undo_delete_selected: {
                            undoDelete(itemsAdapter.getCheckedItemIds());
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the list header flips the order, the same as button 2001.
        if (view.getId() == R.id.list_header) {
            itemsAdapter.setReverseOrder(!itemsAdapter.isReverseOrder());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Every view id looked up in onViewReady must exist in this layout.
        return inflater.inflate(R.layout.seller_items_list_fragment, container, false);
    }
}
