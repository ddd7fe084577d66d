/*
 * Builds and shows the app's dialogs and runs the actions some of them trigger. The action menus
 * fill a ChoiceAdapter with rows in a fixed order. Rows the current selection can't use are marked
 * disabled with a red summary. Taps go to the caller's listener or, for ship actions, to
 * ProcessDialogListener. The sell dialogs derive price bounds from a reference price, and the
 * pledge-ID list opens the buyback page for a tapped ID through openPledgeUrl. shareWithOptions
 * fills search options from the selection set and opens the upgrade search settings.
 */
package org.galnevik.jpgexplore.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.cache.store.SelectionSet;
import app.cache.store.ShipCollection;
import app.collect.order.IndexOrder;
import app.loader.BuybackUrlBuilder;
import app.model.ItemStats;
import app.model.PriceProvider;
import app.model.SellItem;
import app.model.ShipRole;
import app.model.TradeItem;
import app.model.UpgradePath;
import app.search.ranking.SearchOptions;
import app.util.CollectionUtil;
import app.util.CollectionUtils;
import app.util.StringUtil;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.filter.SearchParams;
import org.galnevik.jpgexplore.navigation2.NavEntry;
import org.galnevik.jpgexplore.platform.UiHelper;
import org.galnevik.jpgexplore.ui.dialog.ChoiceAdapter;
import org.galnevik.jpgexplore.ui.dialog.ChoiceItem;
import org.galnevik.jpgexplore.ui.dialog.SellCountDialog;
import org.galnevik.jpgexplore.ui.dialog.SellPriceDialog;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

public abstract class DialogFactory {
    static final String TAG = "f";

    public static void dismissSafely(AlertDialog dialog) {
        // Only a dialog that is still showing is cancelled, so calling this on a closed dialog
        // does nothing.
        if (dialog.isShowing()) {
            try {
                dialog.cancel();
            }
            catch (IllegalArgumentException e) {
                // the dialog's window may already be detached
            }
        }
    }

    /**
     * The indices pass through CollectionUtil.sortedCopy with an IndexOrder over the current
     * ship collection. When UpgradePath.fromIds returns null, nothing opens.
     */
    private static void shareSelection(Context context, Collection<Integer> indices, SearchOptions searchOptions) {
        ShipCollection shipCollection = AppComponentImpl.get(context).getShipCollection();
        UpgradePath upgradePath = UpgradePath.fromIds(CollectionUtil.sortedCopy(indices, new IndexOrder(shipCollection)));
        if (upgradePath != null) {
            NavEntry searchParams = new SearchParams.Builder(searchOptions, upgradePath).build();
            AppNavigator.openUpgradeSearchSettings(context, searchParams);
        }
    }

    /**
     * Builds the buyback URL for one pledge ID with the app logger; if the builder yields null, no
     * page opens.
     */
    static void openPledgeUrl(Context context, int pledgeId) {
        BuybackUrlBuilder builder = new BuybackUrlBuilder(AppComponentImpl.get(context).getLogger());
        builder.setPledgeId(pledgeId);
        URL url = builder.build();
        if (url != null) {
            AppNavigator.openShipWebPage(context, url);
        }
    }

    static void shareWithOptions(Context context, ArrayList<Integer> indices, SearchOptions.Builder builder) {
        SelectionSet selectionSet = AppComponentImpl.get(context).getSelectionSet();
        // Hangars and sellers from the shared selection set decide which ones the search skips and
        // which count as the user's own.
        builder.setExcludeHangarNames(selectionSet.getNotSearchableHangars());
        builder.setOwnHangarNames(selectionSet.getOwnHangars());
        builder.setExcludeMarketSellers(selectionSet.getNotSearchableSellers());
        builder.setOwnSellerNames(selectionSet.getOwnSellers());
        // Both flags turn on only for more than two indices: three selected ships enable them, two
        // leave them off.
        builder.setMultiThread(indices.size() > 2);
        builder.setSearchReplace(indices.size() > 2);
        SearchOptions searchOptions = builder.buildLenient();
        shareSelection(context, indices, searchOptions);
    }

    /**
     * Opens a count-and-price dialog for a new sell item; OK and Cancel both report to
     * clickListener, which tells them apart by its which argument.
     */
    public static SellCountDialog showAddSellItemDialog(Context context, PriceProvider priceProvider, TradeItem tradeItem, Double defaultPrice, int defaultCount, int maxCount, DialogInterface.OnClickListener clickListener) {
        SellCountDialog.SellCountBuilder sellCountBuilder = new SellCountDialog.SellCountBuilder(context);
        sellCountBuilder.setTitle(R.string.add_sell_item);
        sellCountBuilder.setPositiveButton(R.string.button_ok, clickListener);
        sellCountBuilder.setNeutralButton(R.string.button_cancel, clickListener);
        sellCountBuilder.setDefaultCount(Integer.valueOf(defaultCount));
        sellCountBuilder.setMaxCount(maxCount);
        Double localPrice = priceProvider.getPrice(tradeItem);
        sellCountBuilder.setReferencePrice(localPrice);
        // An explicit defaultPrice wins; otherwise the item's own sell price is pre-filled.
        sellCountBuilder.setDefaultPrice(Double.valueOf(defaultPrice != null ? defaultPrice : tradeItem.getSellPrice()));
        // The bounds use the provider's price when it has one, else the item's sell price.
        double price = localPrice != null ? localPrice : tradeItem.getSellPrice();
        // Example: price 1000 gives min max(250 - 100, 1) = 150 and max 2100; price 400 gives 0
        // before the floor, so the min becomes 1 and the max 900.
        sellCountBuilder.setMinPrice(Math.max((price * 0.25) - 100.0, 1.0));
        sellCountBuilder.setMaxPrice((price * 2.0) + 100.0);
        SellCountDialog dialog = sellCountBuilder.build();
        dialog.show();
        return dialog;
    }

    /**
     * Same dialog and bounds formula as showAddSellItemDialog, pre-filled from an existing sell
     * item; the bounds fall back to that sell item's price when the provider has none.
     */
    public static SellCountDialog showChangeSellPriceDialog(Context context, PriceProvider priceProvider, SellItem current, DialogInterface.OnClickListener clickListener) {
        TradeItem tradeItem = current.getBaseItem();
        SellCountDialog.SellCountBuilder sellCountBuilder = new SellCountDialog.SellCountBuilder(context);
        sellCountBuilder.setTitle(R.string.change_sell_item);
        sellCountBuilder.setPositiveButton(R.string.button_ok, clickListener);
        sellCountBuilder.setNeutralButton(R.string.button_cancel, clickListener);
        // The default count is the stored pledge count when present, else the number of pledge IDs
        // the sell item lists.
        sellCountBuilder.setDefaultCount(Integer.valueOf(current.hasPledgeData() ? current.getPledgeCount() : CollectionUtils.size(current.getPledgeIds())));
        // The max count is the base item's quantity when set, else the size of its ID set.
        sellCountBuilder.setMaxCount(tradeItem.hasQuantity() ? tradeItem.getQuantity() : CollectionUtils.size(tradeItem.getIds()));
        Double localPrice = priceProvider.getPrice(tradeItem);
        sellCountBuilder.setReferencePrice(localPrice);
        sellCountBuilder.setDefaultPrice(Double.valueOf(current.getSellPrice()));
        double price = localPrice != null ? localPrice : current.getSellPrice();
        sellCountBuilder.setMinPrice(Math.max((price * 0.25) - 100.0, 1.0));
        sellCountBuilder.setMaxPrice((price * 2.0) + 100.0);
        SellCountDialog dialog = sellCountBuilder.build();
        dialog.show();
        return dialog;
    }

    /**
     * The listener receives the row position, so entry order is part of the contract. The sell
     * entry exists only when canSell is true, which shifts every later row by one.
     */
    public static AlertDialog showItemActionsDialog(Context context, ArrayList<String> hangars, boolean canSell, DialogInterface.OnClickListener clickListener) {
        ChoiceAdapter choiceAdapter = new ChoiceAdapter(context);
        choiceAdapter.setSummaryColor(context.getResources().getColor(android.R.color.holo_red_light));
        // Sell and rename need exactly one hangar; with any other count they are disabled and show
        // select_only_one_item in red.
        boolean singleSelection = hangars.size() == 1;
        int summaryRes = singleSelection ? 0 : R.string.select_only_one_item;
        choiceAdapter.add(new ChoiceItem(R.string.send_selected));
        choiceAdapter.add(new ChoiceItem(R.string.share_selected));
        // With canSell true the rows are send 0, share 1, sell 2, stats 3, rename 4, delete 5;
        // without it stats is 2, rename 3, delete 4.
        if (canSell) {
            choiceAdapter.add(new ChoiceItem(R.string.sell_available_selected, summaryRes, singleSelection));
        }
        choiceAdapter.add(new ChoiceItem(R.string.stats_selected));
        choiceAdapter.add(new ChoiceItem(R.string.rename_selected, summaryRes, singleSelection));
        choiceAdapter.add(new ChoiceItem(R.string.delete_selected));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.select_action);
        dialogBuilder.setAdapter(choiceAdapter, clickListener);
        // show() builds and displays the dialog in one call; the returned reference lets callers
        // close it later, for example through dismissSafely.
        AlertDialog dialog = dialogBuilder.show();
        return dialog;
    }

    /**
     * message is a string resource ID; the builder's show() creates and displays the dialog in one
     * step.
     */
    public static AlertDialog showMessageDialog(Context context, int message, boolean cancelable) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(cancelable);
        dialogBuilder.setMessage(message);
        AlertDialog dialog = dialogBuilder.show();
        return dialog;
    }

    /**
     * Lists an item's pledge IDs in a tappable list; when there are no IDs, it shows a plain
     * message dialog instead.
     */
    public static AlertDialog showPledgeIdsDialog(Context context, final TradeItem tradeItem) {
        Set<Integer> pledgeIds = tradeItem.getIds();
        if (CollectionUtils.isEmpty(pledgeIds)) {
            // Returns early, so no adapter or listener is built for an empty ID set.
            return showMessageDialog(context, R.string.no_pledge_ids_found, true);
        }
        ArrayList<Integer> indices = new ArrayList<Integer>(pledgeIds);
        // Sorted ascending so the list reads in numeric order; the click listener reads the ID
        // back by row position from this same adapter.
        Collections.sort(indices);
        // Weak so the dialog's click listener does not hold the context.
        WeakReference contextRef = new WeakReference<Context>(context);
        ArrayAdapter adapter = new ArrayAdapter<Integer>(context, android.R.layout.simple_list_item_1, indices);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // CCU items are titled with their upgrade source and name, others with item name and
        // insurance; both titles end with the sell price in dollars.
        if (tradeItem.getType() == ShipRole.CCU) {
            // String.format with the default locale fills the resource pattern's placeholders in
            // argument order.
            String current = context.getResources().getString(R.string.pledge_id_list_ccu);
            builder.setTitle(String.format(Locale.getDefault(), current, tradeItem.getUpgradeFrom(), tradeItem.getName(), StringUtil.formatDollars(tradeItem.getSellPrice())));
        } else {
            String current = context.getResources().getString(R.string.pledge_id_list_ship);
            builder.setTitle(String.format(Locale.getDefault(), current, tradeItem.getItemName(), UiHelper.formatInsuranceMonths(context, tradeItem.getInsurance()), StringUtil.formatDollars(tradeItem.getSellPrice())));
        }
        builder.setAdapter(adapter, new AdapterClickListener(tradeItem, contextRef, adapter));
        AlertDialog dialog = builder.show();
        return dialog;
    }

    /**
     * Asks for a price shift that starts at 0 and is bounded to plus or minus 250; both buttons
     * report to clickListener.
     */
    public static SellPriceDialog showShiftSellPriceDialog(Context context, DialogInterface.OnClickListener clickListener) {
        SellPriceDialog.SellPriceBuilder sellPriceBuilder = new SellPriceDialog.SellPriceBuilder(context);
        sellPriceBuilder.setTitle(R.string.shift_sell_price);
        sellPriceBuilder.setPositiveButton(R.string.button_ok, clickListener);
        sellPriceBuilder.setNeutralButton(R.string.button_cancel, clickListener);
        sellPriceBuilder.setDefaultPrice(0.0);
        sellPriceBuilder.setMinPrice(-250.0);
        sellPriceBuilder.setMaxPrice(250.0);
        SellPriceDialog dialog = sellPriceBuilder.build();
        dialog.show();
        return dialog;
    }

    /**
     * The dialog always has eight rows at positions 0 to 7, whatever the selection size, so the
     * listener can map positions directly.
     */
    public static AlertDialog showSelectionActionsDialog(Context context, Collection<Integer> indices, DialogInterface.OnClickListener clickListener) {
        boolean hasItems = !indices.isEmpty();
        // True only for exactly one index, so change_selected is enabled for a single item and
        // disabled for none or several.
        boolean hasSingleOrMore = indices.size() == 1;
        // An empty selection disables shift price and delete, each showing select_some_elements.
        int enabledDescriptionText = hasItems ? 0 : R.string.select_some_elements;
        int singleDescriptionText = hasSingleOrMore ? 0 : R.string.select_only_one_item;
        ChoiceAdapter choiceAdapter = new ChoiceAdapter(context);
        choiceAdapter.setSummaryColor(context.getResources().getColor(android.R.color.holo_red_light));
        choiceAdapter.add(new ChoiceItem(R.string.sell_items_sync));
        choiceAdapter.add(new ChoiceItem(R.string.change_selected, singleDescriptionText, hasSingleOrMore));
        choiceAdapter.add(new ChoiceItem(R.string.shift_sell_price, enabledDescriptionText, hasItems));
        choiceAdapter.add(new ChoiceItem(R.string.remove_missing_selected));
        choiceAdapter.add(new ChoiceItem(R.string.revert_changes_selected));
        choiceAdapter.add(new ChoiceItem(R.string.undo_add_selected));
        choiceAdapter.add(new ChoiceItem(R.string.undo_delete_selected));
        choiceAdapter.add(new ChoiceItem(R.string.delete_selected, enabledDescriptionText, hasItems));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.select_action);
        dialogBuilder.setAdapter(choiceAdapter, clickListener);
        AlertDialog dialog = dialogBuilder.show();
        return dialog;
    }

    /**
     * Ship actions go to ProcessDialogListener with a weak context, the adapter and the indices,
     * not to a caller's listener.
     */
    public static AlertDialog showShipActionsDialog(final Context context, final ArrayList<Integer> indices) {
        ChoiceAdapter choiceAdapter = new ChoiceAdapter(context);
        WeakReference contextRef = new WeakReference<Context>(context);
        choiceAdapter.setSummaryColor(context.getResources().getColor(android.R.color.holo_red_light));
        choiceAdapter.add(new ChoiceItem(R.string.compare_selected));
        choiceAdapter.add(new ChoiceItem(R.string.loaner_ships));
        choiceAdapter.add(new ChoiceItem(R.string.buy_ship));
        choiceAdapter.add(new ChoiceItem(R.string.upgrade_ship));
        choiceAdapter.add(new ChoiceItem(R.string.upgrade_to_ship));
        // The three upgrade-planning rows need 2 to 20 ships: with 1 or 21 they are disabled and
        // show select_only_two.
        boolean enabledIndex = indices.size() >= 2 && indices.size() <= 20;
        int description = enabledIndex ? 0 : R.string.select_only_two;
        choiceAdapter.add(new ChoiceItem(R.string.optimal_upgrades, description, enabledIndex));
        choiceAdapter.add(new ChoiceItem(R.string.optimal_upgrades_slow, description, enabledIndex));
        choiceAdapter.add(new ChoiceItem(R.string.remaining_upgrades, description, enabledIndex));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.select_action);
        dialogBuilder.setAdapter(choiceAdapter, new ProcessDialogListener(contextRef, choiceAdapter, indices));
        AlertDialog dialog = dialogBuilder.show();
        return dialog;
    }

    /**
     * Shows counts and totals for hangar and buyback ships and upgrades in an inflated layout.
     */
    public static AlertDialog showStatsDialog(Context context, ItemStats itemStats) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.stats_selected);
        // create() is used instead of show() so the custom view can be set before the dialog
        // appears.
        AlertDialog dialog = dialogBuilder.create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.hangar_stats_layout, null);
        dialog.setView(dialogView);
        // Field mapping: second to hangar ships, first to hangar upgrades, fourth to buyback
        // ships, third to buyback upgrades.
        UiHelper.bindCountAndValue((TextView) dialogView.findViewById(R.id.stats_hangar_ships_count), (TextView) dialogView.findViewById(R.id.stats_hangar_ships_price), itemStats.secondCount, itemStats.secondTotal);
        UiHelper.bindCountAndValue((TextView) dialogView.findViewById(R.id.stats_hangar_upgrades_count), (TextView) dialogView.findViewById(R.id.stats_hangar_upgrades_price), itemStats.firstCount, itemStats.firstTotal);
        UiHelper.bindCountAndValue((TextView) dialogView.findViewById(R.id.stats_buyback_ships_count), (TextView) dialogView.findViewById(R.id.stats_buyback_ships_price), itemStats.fourthCount, itemStats.fourthTotal);
        UiHelper.bindCountAndValue((TextView) dialogView.findViewById(R.id.stats_buyback_upgrades_count), (TextView) dialogView.findViewById(R.id.stats_buyback_upgrades_price), itemStats.thirdCount, itemStats.thirdTotal);
        dialog.show();
        return dialog;
    }
}
