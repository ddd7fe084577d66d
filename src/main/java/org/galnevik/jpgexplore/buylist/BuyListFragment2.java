/*
 * Shows a filterable, sortable list of trade items that can be bought. onViewReady gets the item
 * store, ship collection and hangar API from the app component and wires the adapter, views and
 * listeners. It then binds items from the fragment arguments, restores any saved state and updates
 * the empty-state views, in that order. The filter bar, button bar and row buttons all call back
 * into this fragment. Bar buttons other than sort reversal rebuild parameters from the current
 * arguments and navigate to another buy list. onClose detaches every listener that onViewReady
 * attached.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.actions.ButtonClickHandler;
import org.galnevik.jpgexplore.actions.ButtonGroupBuilder;
import org.galnevik.jpgexplore.actions.ItemButtonBuilder;
import org.galnevik.jpgexplore.actions.ItemListFactory;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.filter.ShipListItemParams;
import org.galnevik.jpgexplore.list.adapter.BuyItemAdapter;
import org.galnevik.jpgexplore.list.adapter.ButtonBarListener;
import org.galnevik.jpgexplore.list.adapter.ItemClickListener;
import org.galnevik.jpgexplore.listing.ItemActionDispatcher;
import org.galnevik.jpgexplore.listing.ItemActionFilter;
import org.galnevik.jpgexplore.listing.ItemIndexAdapter;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;
import org.galnevik.jpgexplore.ui.ItemsFilterBar;
import org.galnevik.jpgexplore.ui.ListLayoutManager;
import org.galnevik.jpgexplore.ui.ListRecyclerView;

import app.cache.store.HangarItemStore;
import app.cache.store.ShipCollection;
import app.collect.order.Ordering;
import app.data.filter.CompositeFilter;
import app.hangar.cache.HangarApi;
import app.model.TradeItem;

public final class BuyListFragment2
        extends HelpTipFragment
        implements
        ItemsFilterBar.OnFilterChangeListener,
        View.OnClickListener,
        ItemClickListener<TradeItem>,
        ButtonBarListener<TradeItem>,
        ButtonBarLayout.OnButtonClickListener {

    /**
     * Used by navigation to create this fragment and to rebuild its navigation entry from
     * arguments.
     */
    public static final FragmentFactory FACTORY = new BuyListFactory();

    /**
     * Created with the fragment so it exists before any view. onViewReady gives it settings, a
     * value provider, row controls and listeners.
     */
    private final BuyItemAdapter adapter = new BuyItemAdapter();

    /**
     * market is the store that the composed filter and ordering are run against. inventory is
     * shared with every builder, handler and filter created here.
     */
    private HangarItemStore market;
    private ShipCollection inventory;
    /**
     * Used only wrapped in an ItemIndexAdapter, as the adapter's value provider.
     */
    private HangarApi preferences;

    private ListRecyclerView listView;
    private ItemsFilterBar filterBar;
    private ButtonBarLayout buttonBar;
    private TextView statusText;
    private Button actionButton;

    /**
     * buyAdapter serves as the adapter's row controls and gets a fresh ItemActionFilter on every
     * bind. hangarAdapter decides whether a bar or row click should lead to navigation.
     */
    private ButtonGroupBuilder buyAdapter;
    private ButtonClickHandler hangarAdapter;

    /**
     * Despite the name, this opens another buy list built from the given parameter builder.
     */
    private void openItemDetails(Context context, ShipListItemParams.Builder args) {
        AppNavigator.openBuyList(context, args);
    }

    /**
     * Builds the item filter and ordering from params, sets the header texts, rebuilds the button
     * bar, resets the row action filter, then replaces the adapter's items with the market query
     * result. It needs filterBar, buttonBar and buyAdapter to be set, so it may only run after the
     * view setup in onViewReady.
     */
    private void bindBuyItems(Context context, ShipListItemParams params) {
        final ItemListFactory factory = new ItemListFactory(params, this.inventory);
        final CompositeFilter<TradeItem> items = factory.createListForMode();
        final Ordering<TradeItem> ordering = factory.createSorter();

        int message;
        // The mode only picks the header info string. For example, mode 3 gives upgrade_for_ships,
        // and any mode outside 1 to 4 falls to the combined ships_and_upgrades text.
        switch (params.getMode()) {
            case 1:
                message = R.string.ccu;
                break;
            case 2:
                message = R.string.ships;
                break;
            case 3:
                message = R.string.upgrade_for_ships;
                break;
            case 4:
                message = R.string.upgrade_to_ships;
                break;
            default:
                message = R.string.ships_and_upgrades;
                break;
        }
        this.filterBar.setHeaderText(R.string.buy);
        this.filterBar.setHeaderInfoText(message);

        final ItemButtonBuilder actions = new ItemButtonBuilder(this.inventory);
        actions.bindItem(context, params);
        actions.build(this.buttonBar);

        this.buyAdapter.setFilter(new ItemActionFilter(params, this.inventory));
        this.adapter.setItems(this.market.queryItems(items, ordering));
    }

    /**
     * The status text and market button share one visibility. Both are VISIBLE only when the
     * adapter holds 0 items and GONE otherwise, so this must run after anything that changes the
     * adapter's contents.
     */
    private void updateEmptyState() {
        final int empty;
        if (this.adapter.getItemCount() > 0) {
            empty = View.GONE;
        } else {
            empty = View.VISIBLE;
        }
        this.actionButton.setVisibility(empty);
        this.statusText.setVisibility(empty);
    }

    @Override
    public void onViewReady(Context context, View view, Bundle savedState) {
        super.onViewReady(context, view, savedState);

        final AppComponent state = AppComponentImpl.get(context);
        this.market = state.getHangarItemStore();
        this.inventory = state.getShipCollection();
        this.preferences = state.getHangarApi();

        // Both helpers get the same ship collection, so row controls and click handling see the
        // same data.
        this.buyAdapter = new ButtonGroupBuilder(this.inventory);
        this.hangarAdapter = new ButtonClickHandler(this.inventory);

        this.adapter.setSettings(this.inventory);
        this.adapter.setValueProvider(new ItemIndexAdapter(this.preferences));
        this.adapter.setControls(this.buyAdapter);

        this.listView = view.findViewById(R.id.buy_recycler_view);

        this.filterBar = view.findViewById(R.id.buy_list_bar);
        this.buttonBar = view.findViewById(R.id.buy_list_filter_status_bar);

        this.statusText = view.findViewById(R.id.market_status);
        this.statusText.setText(R.string.market_nothing_found);

        this.actionButton = view.findViewById(R.id.market_action_button);
        this.actionButton.setText(R.string.brose_entire_market);

        // The adapter is attached before any items are bound, so the later setItems call updates a
        // list that is already connected.
        this.listView.setLayoutManager(new ListLayoutManager(context));
        this.listView.setAdapter(this.adapter);

        final DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        this.listView.addItemDecoration(divider);

        this.filterBar.addFilterWatcher();
        this.filterBar.setFilterHintText(R.string.search_ship_filter);
        this.filterBar.setOnFilterChangeListener(this);
        this.filterBar.setOnHeaderTextClickListener(this);

        this.buttonBar.setOnButtonClickListener(this);

        this.actionButton.setOnClickListener(this);

        this.adapter.setItemClickListener(this);
        this.adapter.setButtonBarListener(this);

        // Items are bound only when parameters can be read from the arguments. Otherwise the
        // adapter keeps whatever it already holds.
        final ShipListItemParams listArgs = ShipListItemParams.fromBundle(this.getArguments());
        if (listArgs != null) {
            this.bindBuyItems(context, listArgs);
        }

        // Restoring after binding lets the saved filter and scroll position apply to the freshly
        // bound items. The filter text is then copied back into the bar so the bar and the adapter
        // agree.
        if (savedState != null) {
            this.adapter.restoreState(savedState);
            this.listView.restoreState(savedState);
            this.filterBar.setFilterText(this.adapter.getFilter());
        }

        // Runs last so it reflects both the bound items and any restored filter.
        this.updateEmptyState();
    }

    @Override
    public void onItemClick(View view, TradeItem item, boolean isLongClick) {
        // Only taps on the item image or the special count open the item. Taps on any other view
        // are ignored.
        switch (view.getId()) {
            case R.id.sell_item_image:
            case R.id.sell_item_special_count:
                AppNavigator.openBuyItem(this.getContext(), item);
                break;
        }
    }

    @Override
    public void onFilterChanged(String filter) {
        this.adapter.setFilter(filter);
        this.updateEmptyState();
    }

    @Override
    public void onButtonClick(ButtonBarLayout container, int id) {
        switch (id) {
            case 2001:
                // Button 2001 flips the sort direction in place without navigating.
                this.adapter.setReverseOrder(!this.adapter.isReverseOrder());
                break;
            default: {
                // For any other button, a builder is rebuilt from the current arguments. The
                // handler may adjust it, and it returns true when the result should be opened as a
                // new buy list.
                final ShipListItemParams.Builder args = ShipListItemParams.Builder.fromBundle(this.getArguments());
                if (this.hangarAdapter.handleClick(args, id)) {
                    this.openItemDetails(container.getContext(), args);
                }
                break;
            }
        }
    }

    @Override
    public void onButtonClick(ButtonBarLayout container, TradeItem item, int id) {
        // The dispatcher gets the first chance at a row action. If it handles the action, no
        // navigation happens.
        if (ItemActionDispatcher.dispatchAction(this.getContext(), item, id)) {
            return;
        }

        final ShipListItemParams.Builder args = ShipListItemParams.Builder.fromBundle(this.getArguments());
        if (this.hangarAdapter.handleItemClick(args, item, id)) {
            this.openItemDetails(container.getContext(), args);
        }
    }

    @Override
    public boolean onSaveState(Bundle outState) {
        super.onSaveState(outState);
        this.adapter.saveState(outState);
        this.listView.saveState(outState);
        return true;
    }

    @Override
    public void onClose() {
        // Clears the listeners set in onViewReady so the views and adapter stop calling into the
        // fragment once it closes. The filter bar is closed before the base class finishes
        // closing.
        this.actionButton.setOnClickListener(null);
        this.adapter.setItemClickListener(null);
        this.adapter.setButtonBarListener(null);
        this.buttonBar.setOnButtonClickListener(null);
        this.filterBar.close();
        super.onClose();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The header click listener is registered, but this screen deliberately does nothing
            // with it.
            case R.id.list_header: {
                // header clicks are ignored in the buy list
                break;
            }
            // The button is visible only while the list is empty, and it opens the market.
            case R.id.market_action_button: {
                AppNavigator.openMarket(this.getContext());
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.buy_list_fragment, container, false);
    }
}
