/*
 * Shows hangar items with per-item sell counts, taken either from the default hangar store or from
 * an external hangar file named in the arguments. bindHangarItems is the central step. It derives
 * the filter and ordering from SellItemParams, picks the store (starting an asynchronous load when
 * the file changes), rebuilds the button bar and row filter, and colours counts by mode. The count
 * mode lives in a SellModeResolver: button 2002 cycles it, and it is saved under "quantityMode"
 * and reapplied on restore. Row buttons 50 and 51 open a quantity dialog whose positive answer
 * updates the sync controller and refreshes the list.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import androidx.recyclerview.widget.DividerItemDecoration;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.actions.ActionButtonBuilder;
import org.galnevik.jpgexplore.actions.ButtonClickHandler;
import org.galnevik.jpgexplore.actions.ItemButtonBuilder;
import org.galnevik.jpgexplore.actions.ItemListFactory;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.filter.SellItemParams;
import org.galnevik.jpgexplore.filter.SellItemParams.SellItemCountMode;
import org.galnevik.jpgexplore.list.adapter.BuyItemAdapter;
import org.galnevik.jpgexplore.list.adapter.ButtonBarListener;
import org.galnevik.jpgexplore.list.adapter.ItemClickListener;
import org.galnevik.jpgexplore.listing.ItemActionDispatcher;
import org.galnevik.jpgexplore.listing.RestrictedFilter;
import org.galnevik.jpgexplore.listing.SellModeResolver;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.navigation.DialogFactory;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;
import org.galnevik.jpgexplore.ui.ItemsFilterBar;
import org.galnevik.jpgexplore.ui.ListLayoutManager;
import org.galnevik.jpgexplore.ui.ListRecyclerView;
import org.galnevik.jpgexplore.ui.dialog.DialogHolder;
import org.galnevik.jpgexplore.ui.dialog.SellCountDialog;

import app.cache.store.HangarStore;
import app.cache.store.ShipCollection;
import app.collect.order.Ordering;
import app.data.filter.CompositeFilter;
import app.hangar.cache.SyncController;
import app.model.TradeItem;
import app.util.CompareUtil;

public final class HangarFragment
        extends HelpTipFragment
        implements
        ItemClickListener<TradeItem>,
        ItemsFilterBar.OnFilterChangeListener,
        View.OnClickListener,
        ButtonBarListener<TradeItem>,
        ButtonBarLayout.OnButtonClickListener {

    public static final FragmentFactory FACTORY = new HangarFactory();

    private final BuyItemAdapter adapter = new BuyItemAdapter();
    /**
     * Holds the dialog currently shown, so the dialog's own listener and onClose can both dismiss
     * it.
     */
    private final DialogHolder dialogHelper = new DialogHolder();

    private ShipCollection hangar;
    private SyncController settings;
    /**
     * Holds the current count mode. It is shared with the adapter as its value provider and read
     * when navigating and when saving state.
     */
    private SellModeResolver filterState;

    private ListRecyclerView listView;
    private ItemsFilterBar filterBar;
    private ButtonBarLayout buttonBar;

    /**
     * hangarAdapter provides the row controls and gets a new RestrictedFilter on each bind.
     * actionsAdapter decides whether a click leads to navigation.
     */
    private ActionButtonBuilder hangarAdapter;
    private ButtonClickHandler actionsAdapter;

    /**
     * Path of the external hangar file whose load was last started. It is null while the default
     * store is shown or after a load error.
     */
    private String query;

    /**
     * Clearing query makes the next loadQuery start a load again, even for a file loaded earlier.
     */
    private HangarStore resetQuery(AppComponent state) {
        this.query = null;
        return state.getDefaultHangarStore();
    }

    /**
     * The store is fetched on every call, but a listener is attached and a load started only when
     * the file differs from query. For example, the rebind from onComplete passes the same file
     * and reuses the store without starting another load, so completion does not loop. The
     * argument must not be null.
     */
    private HangarStore loadQuery(AppComponent state, String query) {
        final HangarStore forQuery = state.getHangarStore(query);
        if (!query.equals(this.query)) {
            this.query = query;
            forQuery.setListener(new ItemsLoadCallback(this));
            forQuery.startLoad();
        }
        return forQuery;
    }

    /**
     * The built parameters replace the fragment arguments before binding, so later clicks, load
     * callbacks and saves read the new mode.
     */
    private void showFromArguments(Context context, SellItemParams.Builder args) {
        final SellItemParams params = args.build();
        this.setArguments(params.getArguments());
        this.bindHangarItems(context, params);
    }

    private void bindHangarItems(Context context, SellItemParams params) {
        final ItemListFactory factory = new ItemListFactory(params, hangar);
        final CompositeFilter<TradeItem> items = factory.createListForMode();
        final Ordering<TradeItem> ordering = factory.createSorter();

        final AppComponent state = AppComponentImpl.get(context);
        final HangarStore results;
        final String query = params.getExternalHangarFile();
        if (query != null) {
            this.filterBar.setHeaderText(Uri.parse(query).getLastPathSegment());
            results = this.loadQuery(state, query);
        } else {
            // Without a file, the header text depends only on whether an owner name is set.
            this.filterBar.setHeaderText(
                    params.getOwnerName() != null ? R.string.one_hangar : R.string.all_hangars
            );
            results = this.resetQuery(state);
        }
        this.filterBar.setHeaderInfoText(null);

        final ItemButtonBuilder actions = new ItemButtonBuilder(hangar);
        actions.bindItem(context, params);
        actions.build(this.buttonBar);

        // The mode is set on the resolver before items are replaced, so the rebound rows read the
        // new mode.
        final SellItemCountMode mode = params.getSellItemCountMode();
        this.filterState.setMode(mode);

        // The last argument tells the filter whether an external file is being shown.
        this.hangarAdapter.setFilter(new RestrictedFilter(params, hangar, settings, query != null));

        // Only SELL uses the count_sell colour. Every other mode uses count_available.
        this.adapter.setAccentColor(mode == SellItemCountMode.SELL
                ? context.getResources().getColor(R.color.count_sell)
                : context.getResources().getColor(R.color.count_available)
        );
        // An external store may still be loading at this point. ItemsLoadCallback rebinds when the
        // load completes.
        this.adapter.setItems(results.queryItems(items, ordering));
    }

    /**
     * Carries the current count mode and loaded file into the next screen. A null query clears the
     * file there.
     */
    private void openHangarDetails(Context context, SellItemParams.Builder args) {
        args.setSellItemCountMode(this.filterState.getMode());
        args.setExternalHangarFile(this.query);
        AppNavigator.openHangarItems(context, args);
    }

    @Override
    public void onViewReady(Context context, View view, Bundle savedState) {
        super.onViewReady(context, view, savedState);

        final AppComponent state = AppComponentImpl.get(context);
        this.hangar = state.getShipCollection();
        this.settings = state.getSyncController();
        // The resolver reads from the same sync controller that the row filter and quantity
        // dialogs use.
        this.filterState = new SellModeResolver(settings);

        this.hangarAdapter = new ActionButtonBuilder(this.hangar);
        this.actionsAdapter = new ButtonClickHandler(this.hangar);

        this.adapter.setSettings(hangar);
        this.adapter.setValueProvider(this.filterState);
        this.adapter.setControls(this.hangarAdapter);

        this.listView = view.findViewById(R.id.hangar_items_recycler_view);

        this.filterBar = view.findViewById(R.id.hangar_items_list_bar);
        this.buttonBar = view.findViewById(R.id.hangar_items_filter_status_bar);

        this.listView.setLayoutManager(new ListLayoutManager(context));
        this.listView.setAdapter(this.adapter);

        final DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        this.listView.addItemDecoration(divider);

        this.filterBar.addFilterWatcher();
        this.filterBar.setFilterHintText(R.string.search_ship_filter);
        this.filterBar.setOnFilterChangeListener(this);
        this.filterBar.setOnHeaderTextClickListener(this);

        this.buttonBar.setOnButtonClickListener(this);

        this.adapter.setItemClickListener(this);
        this.adapter.setButtonBarListener(this);

        // A count mode saved under "quantityMode" overrides the one in the arguments before
        // binding. The saved name is turned back into an enum with DISABLED as the fallback.
        final SellItemParams listArgs = SellItemParams.fromBundle(this.getArguments());
        if (listArgs != null) {
            if (savedState != null && savedState.containsKey("quantityMode")) {
                final SellItemCountMode mode = CompareUtil.enumValueOrDefault(
                        SellItemCountMode.class,
                        savedState.getString("quantityMode"),
                        SellItemCountMode.DISABLED
                );
                listArgs.setSellItemCountMode(mode);
            }
            this.bindHangarItems(context, listArgs);
        }

        // Restored after binding so the saved filter and scroll position apply to the bound items.
        // Unlike the buy list, no empty-state views are updated here.
        if (savedState != null) {
            this.adapter.restoreState(savedState);
            this.listView.restoreState(savedState);
            this.filterBar.setFilterText(this.adapter.getFilter());
        }
    }

    @Override
    public void onItemClick(View view, TradeItem item, boolean isLongClick) {
        int id = view.getId();
        // Only the image or the special count opens the item's pledges.
        if (id == R.id.sell_item_image || id == R.id.sell_item_special_count) {
            AppNavigator.openHangarPledges(getContext(), item);
        }
    }

    @Override
    public void onFilterChanged(String filter) {
        // Only the adapter's text filter changes. The store is not queried again.
        this.adapter.setFilter(filter);
    }

    @Override
    public void onButtonClick(ButtonBarLayout container, int id) {
        switch (id) {
            // Button 2001 flips the sort order in place.
            case 2001:
                this.adapter.setReverseOrder(!this.adapter.isReverseOrder());
                break;
            // Button 2002 advances the count mode with next() and rebinds this same screen from
            // the new arguments instead of navigating.
            case 2002: {
                final SellItemParams.Builder args = SellItemParams.Builder.fromBundle(this.getArguments());
                args.setSellItemCountMode(this.filterState.getMode().next());
                this.showFromArguments(container.getContext(), args);
                break;
            }
            default: {
                // Any other button rebuilds parameters from the arguments. The handler returns
                // true when they should be opened as a new hangar screen.
                final SellItemParams.Builder args = SellItemParams.Builder.fromBundle(this.getArguments());
                if (this.actionsAdapter.handleClick(args, id)) {
                    this.openHangarDetails(container.getContext(), args);
                }
                break;
            }
        }
    }

    @Override
    public void onButtonClick(ButtonBarLayout container, TradeItem tradeItem, int id) {
        // Buttons 50 and 51 open the same sell dialog with the same listener, price and count from
        // countForShip(item, false). They differ only in the first count argument: the current
        // count for 50, and 1 for 51.
        final int quantity;
        switch (id) {
            case 50: {
                quantity = this.settings.countForShip(tradeItem, false);
                this.dialogHelper.setDialog(
                        DialogFactory.showAddSellItemDialog(
                                container.getContext(),
                                this.hangar,
                                tradeItem,
                                this.settings.getSellPrice(tradeItem),
                                quantity,
                                quantity,
                                new QuantityDialogListener(
                                        this.settings,
                                        this.dialogHelper,
                                        this.adapter,
                                        tradeItem
                                )
                        )
                );
                break;
            }
            case 51: {
                quantity = this.settings.countForShip(tradeItem, false);
                this.dialogHelper.setDialog(
                        DialogFactory.showAddSellItemDialog(
                                container.getContext(),
                                this.hangar,
                                tradeItem,
                                this.settings.getSellPrice(tradeItem),
                                1,
                                quantity,
                                new QuantityDialogListener(
                                        this.settings,
                                        this.dialogHelper,
                                        this.adapter,
                                        tradeItem
                                )
                        )
                );
                break;
            }
            default: {
                // Other row ids go to the dispatcher first. Only unhandled ids reach the
                // navigation handler.
                if (ItemActionDispatcher.dispatchAction(this.getContext(), tradeItem, id)) {
                    return;
                }

                final SellItemParams.Builder args = SellItemParams.Builder.fromBundle(this.getArguments());
                if (this.actionsAdapter.handleItemClick(args, tradeItem, id)) {
                    this.openHangarDetails(container.getContext(), args);
                }
                break;
            }
        }
    }

    @Override
    public boolean onSaveState(Bundle outState) {
        super.onSaveState(outState);
        this.adapter.saveState(outState);
        this.listView.saveState(outState);
        // Saved under the same key that onViewReady reads back.
        outState.putString("quantityMode", this.filterState.getMode().name());
        // Returns false while an external hangar file is active, and true otherwise.
        return this.query == null;
    }

    @Override
    public void onClose() {
        this.adapter.setItemClickListener(null);
        this.adapter.setButtonBarListener(null);
        this.buttonBar.setOnButtonClickListener(null);
        this.filterBar.close();
        // Any open quantity dialog is dismissed along with the listeners.
        this.dialogHelper.dismiss();
        super.onClose();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the header flips the sort order, like button 2001.
            case R.id.list_header:
                this.adapter.setReverseOrder(!this.adapter.isReverseOrder());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.hangar_items_list_fragment, container, false);
    }

    /**
     * Holds the fragment weakly so a pending load does not keep it alive. Each callback acts only
     * if the fragment still exists and has a context.
     */
    private static final class ItemsLoadCallback implements HangarStore.HangarStoreListener {

        private final WeakReference<HangarFragment> fragment;

        ItemsLoadCallback(HangarFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onComplete() {
            final HangarFragment fragment = this.fragment.get();
            if (fragment != null && fragment.getContext() != null) {
                // Rebinds from the current arguments. Because query already equals the file,
                // loadQuery does not start another load.
                final SellItemParams filter = SellItemParams.fromBundle(fragment.getArguments());
                if (filter != null) {
                    fragment.bindHangarItems(fragment.getContext(), filter);
                }
            }
        }

        @Override
        public void onError(int status) {
            final HangarFragment fragment = this.fragment.get();
            if (fragment != null && fragment.getContext() != null) {
                // Clearing query means the next bind with the same file starts the load again.
                fragment.query = null;
                Toast.makeText(fragment.getContext(), R.string.error_status, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the dialog's price and count back for one item and refreshes the whole list when the
     * update reports a change.
     */
    private static final class QuantityDialogListener implements DialogInterface.OnClickListener {
        private final SyncController settings;
        private final DialogHolder selection;
        private final BuyItemAdapter adapter;
        private final TradeItem item;

        QuantityDialogListener(SyncController settings, DialogHolder selection, BuyItemAdapter adapter, TradeItem item) {
            this.settings = settings;
            this.selection = selection;
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The holder is dismissed for every button. Only the positive button reads the dialog,
            // which is assumed to be a SellCountDialog.
            selection.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                final SellCountDialog countDialog = (SellCountDialog) dialog;
                if (settings.updateShip(item, countDialog.getPrice(), countDialog.getCount())){
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
