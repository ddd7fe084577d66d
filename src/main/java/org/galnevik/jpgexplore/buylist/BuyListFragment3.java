/*
 * Shows a list of upgrade paths in a RecyclerView through an UpgradePathAdapter, with a text
 * filter bar, a status line, an action button and a button bar of display options. onViewReady
 * pulls services from the app component, wires the adapter's listeners and price provider, then
 * builds a LoadStatePresenter whose callback is this fragment. The showLoading, showContent and
 * showError callbacks switch the status line and the action button. Arguments parsed as
 * SellItemListParams, when present, set the search options, the button bar state and the loader.
 * Row and button clicks open other screens through AppNavigator and ItemLauncher, and onSaveState
 * and onClose pair with the setup done in onViewReady.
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

import app.callback.WeakCancelable;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.actions.ButtonGroupBuilder;
import org.galnevik.jpgexplore.actions.SearchButtonBar;
import org.galnevik.jpgexplore.actions.ShowModeButtonBar;
import org.galnevik.jpgexplore.listing.LoadStatePresenter;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;
import org.galnevik.jpgexplore.ui.ItemsFilterBar;
import org.galnevik.jpgexplore.ui.ListLayoutManager;
import org.galnevik.jpgexplore.ui.ListRecyclerView;

public final class BuyListFragment3 extends HelpTipFragment implements View.OnClickListener, ItemsFilterBar.OnFilterChangeListener,
    org.galnevik.jpgexplore.list.adapter.ItemClickListener<app.model.TradeItem>, org.galnevik.jpgexplore.list.adapter.ItemViewClickListener, org.galnevik.jpgexplore.list.adapter.ItemStateListener,
    org.galnevik.jpgexplore.list.adapter.ButtonBarListener<app.model.TradeItem>, ButtonBarLayout.OnButtonClickListener, LoadStatePresenter.Callback {

    /**
     * Shared factory for building this fragment; its createInfo reads SellItemListParams from the
     * arguments.
     */
    public static final org.galnevik.jpgexplore.navigation2.FragmentFactory FACTORY = new BuyListFactory2();

    /**
     * One adapter for the fragment's lifetime; the loader, the recycler view and the click
     * listeners are all attached to it.
     */
    private final org.galnevik.jpgexplore.list.adapter.UpgradePathAdapter adapter = new org.galnevik.jpgexplore.list.adapter.UpgradePathAdapter();
    /**
     * Display settings from the app component; its compact flag drives both discount options when
     * the direction is flipped.
     */
    private app.model.DisplaySettings market;
    private app.cache.store.CacheTarget catalog;
    private ListRecyclerView recyclerView;
    private ItemsFilterBar filterBar;
    private TextView statusText;
    private Button actionButton;
    /**
     * Starts as the shared default options and is replaced by the argument-adjusted copy in
     * onViewReady; it is also passed to the search launchers on item clicks.
     */
    private app.search.ranking.SearchOptions filter = org.galnevik.jpgexplore.AppConstants.CONFIG_INSTANCE;
    private SearchButtonBar itemAdapter;
    private ButtonGroupBuilder upgradeAdapter;
    private ButtonBarLayout statusBar;
    /**
     * Created in onViewReady, so the state checks in the click and filter handlers assume the view
     * has been set up.
     */
    private LoadStatePresenter loader;

    public BuyListFragment3() {
    }

    /**
     * Builds a fresh ShowModeButtonBar from the given params and lays it out into statusBar, so
     * the bar reflects the params' current show mode.
     */
    private void attachFilterState(Context context, org.galnevik.jpgexplore.filter.SellItemListParams params) {
        ShowModeButtonBar buttonBar = new ShowModeButtonBar();
        buttonBar.bind(context, params);
        buttonBar.build(statusBar);
    }

    // Reverses the upgrade path direction and re-applies the display settings.
    private void saveFilters() {
        // The adapter's direction wins; the configured pathAlgorithm is only the fallback when the
        // adapter has none yet, for example on the first toggle.
        app.search.ranking.Direction currentAlgorithm = adapter.getPathAlgorithm();
        if (currentAlgorithm == null) {
            currentAlgorithm = filter.pathAlgorithm;
        }
        app.search.ranking.Direction newAlgorithm = currentAlgorithm.opposite();
        adapter.setPathAlgorithm(newAlgorithm);
        adapter.setShowFullDiscount(market.compact);
        adapter.setForceShowItemsDiscount(market.compact);
        // Params are re-read from the arguments on every toggle and given the new mode before the
        // button bar is rebuilt.
        org.galnevik.jpgexplore.filter.SellItemListParams params = org.galnevik.jpgexplore.filter.SellItemListParams.fromBundle(getArguments());
        // Skipped when the fragment has no context or the arguments do not parse; the adapter has
        // already been flipped either way.
        if (getContext() != null && params != null) {
            params.setShowMode(newAlgorithm);
            attachFilterState(getContext(), params);
        }
    }

    @Override
    public void onViewReady(Context context, View rootView, Bundle savedState) {
        super.onViewReady(context, rootView, savedState);
        org.galnevik.jpgexplore.app.state.AppComponent injector = org.galnevik.jpgexplore.app.state.AppComponentImpl.get(context);
        market = injector.getDisplaySettings();
        catalog = injector.getCacheTarget();

        // Both bars are created before being handed to the adapter below; the upgrade builder has
        // filtering, sorting and group headers turned off.
        itemAdapter = new SearchButtonBar(catalog);
        itemAdapter.setSearchEnabled(true);

        app.cache.store.ShipCollection shipCollection = injector.getShipCollection();
        upgradeAdapter = new ButtonGroupBuilder(shipCollection);
        upgradeAdapter.setFilterEnabled(false);
        upgradeAdapter.setSortEnabled(false);
        upgradeAdapter.setGroupHeaders(false);

        // The adapter gets its price provider and bar callbacks before it is attached to the
        // recycler view.
        this.adapter.setPriceProvider(shipCollection);
        this.adapter.setBarListener(itemAdapter);
        this.adapter.setButtonBarCallback(upgradeAdapter);
        this.adapter.setShowDiscount(true);
        recyclerView = rootView.findViewById(R.id.buy_recycler_view);
        filterBar = rootView.findViewById(R.id.buy_list_bar);
        statusText = rootView.findViewById(R.id.market_status);
        actionButton = rootView.findViewById(R.id.market_action_button);
        statusBar = rootView.findViewById(R.id.buy_list_filter_status_bar);

        recyclerView.setLayoutManager(new ListLayoutManager(context));
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Text changes in the filter bar reach onFilterChanged through the listener registered
        // below.
        filterBar.addFilterWatcher();
        filterBar.setFilterHintText(R.string.search_ship_filter);
        filterBar.setHeaderText(R.string.favorite_upgrade_paths);
        filterBar.setOnFilterChangeListener(this);
        actionButton.setOnClickListener(this);
        adapter.setExpandListener(this);
        adapter.setItemClickListener(this);
        adapter.setSellItemClickListener(this);
        adapter.setUpgradeBarListener(new org.galnevik.jpgexplore.listing.ButtonBarClickHandler(catalog, adapter));
        adapter.setSellBarListener(this);
        statusBar.setOnButtonClickListener(this);

        // The presenter wraps the adapter and reports load state through the Callback methods this
        // fragment implements.
        loader = new LoadStatePresenter(adapter);
        loader.setCallback(this);

        // With no parsable arguments the default options stay in place and no loader is set.
        org.galnevik.jpgexplore.filter.SellItemListParams params = org.galnevik.jpgexplore.filter.SellItemListParams.fromBundle(getArguments());
        if (params != null) {
            attachFilterState(context, params);
            // Options are rebuilt from the shared defaults with the params applied; the result
            // also becomes the adapter's default sort below.
            filter = params.applySettings(org.galnevik.jpgexplore.AppConstants.CONFIG_INSTANCE);
            app.cache.store.CacheTarget target = injector.getCacheTarget();
            WeakCancelable cancelRef = new WeakCancelable(target, loader);
            loader.setLoader(cancelRef);
        }
        // Runs after filter is final, so the list sort matches the options later passed to item
        // searches.
        adapter.setDefaultSort(filter);
        // Called even when savedState is null; the recycler and filter text restores below only
        // run with saved state.
        loader.restoreState(context, savedState, true);
        if (savedState != null) {
            recyclerView.restoreState(savedState);
            // The filter text is taken back from the adapter, so the bar shows the filter the list
            // is actually using.
            filterBar.setFilterText(adapter.getFilter());
        }
    }

    @Override
    public void onItemClick(View view, app.model.TradeItem item, boolean changedClickState) {
        // A changed click state opens a sell search for the item and skips the per-view routing.
        if (changedClickState) {
            org.galnevik.jpgexplore.listing.ItemLauncher.openSellSearch(getContext(), item, filter);
            return;
        }
        // Each known view id routes to its own screen and returns; any other view falls through to
        // a buy search with the current options.
        switch (view.getId()) {
            case R.id.sell_item_dest_name:
                org.galnevik.jpgexplore.navigation.AppNavigator.openBasicShipInfo(getContext(), item.getShipId());
                return;
            case R.id.sell_item_image:
                // Hangar items open the hangar pledge screen; items from any other source open the
                // buy screen.
                if (item.getSource() == app.model.ItemSource.HANGAR) {
                    org.galnevik.jpgexplore.navigation.AppNavigator.openHangarPledges(getContext(), item);
                } else {
                    org.galnevik.jpgexplore.navigation.AppNavigator.openBuyItem(getContext(), item);
                }
                return;
            case R.id.sell_item_seller_name:
                // Hangar items look up a hangar by the owner name; other items open the seller's
                // profile.
                if (item.getSource() == app.model.ItemSource.HANGAR) {
                    org.galnevik.jpgexplore.navigation.AppNavigator.openHangarByName(getContext(), item.getOwner());
                } else {
                    org.galnevik.jpgexplore.navigation.AppNavigator.openSellerProfile(getContext(), item.getOwner());
                }
                return;
            case R.id.sell_item_upgrade_from:
                org.galnevik.jpgexplore.navigation.AppNavigator.openBasicShipInfo(getContext(), item.getSourceShipId());
                return;
        }
        org.galnevik.jpgexplore.listing.ItemLauncher.openBuySearch(getContext(), item, filter);
    }

    @Override
    public void onItemViewClick(View view, app.search.ranking.Result result, boolean changedClickState) {
        // The source name opens the item's source ship, while the destination image and name both
        // open the ship of result.getSource(); other view ids do nothing.
        switch (view.getId()) {
            case R.id.upgrade_path_source_name:
                org.galnevik.jpgexplore.navigation.AppNavigator.openBasicShipInfo(getContext(), result.getItem().getSourceShipId());
                break;
            case R.id.upgrade_path_dest_image:
            case R.id.upgrade_path_dest_name:
                org.galnevik.jpgexplore.navigation.AppNavigator.openBasicShipInfo(getContext(), result.getSource().getShipId());
                break;
        }
    }

    @Override
    public void onFilterChanged(String newText) {
        this.adapter.setFilter(newText);
        // The status line is refreshed only after a finished load, so the loading or error message
        // stays while those states hold.
        if (loader.getState() == LoadStatePresenter.LoadState.LOAD_COMPLETE) {
            showContent();
        }
    }

    @Override
    public void onButtonClick(ButtonBarLayout layout, int buttonId) {
        // Only button id 0 is handled; it flips the path direction through saveFilters.
        if (buttonId == 0) {
            saveFilters();
        }
    }

    @Override
    public void onButtonClick(ButtonBarLayout layout, app.model.TradeItem result, int buttonId) {
        // Row button presses are forwarded with the item and the button id to
        // ItemActionDispatcher.
        org.galnevik.jpgexplore.listing.ItemActionDispatcher.dispatchAction(getContext(), result, buttonId);
    }

    @Override
    public void onItemStateChanged(boolean selected, app.search.ranking.Result item) {
    }

    @Override
    public boolean onSaveState(Bundle state) {
        super.onSaveState(state);
        loader.saveState(state, true);
        recyclerView.saveState(state);
        return true;
    }

    @Override
    public void showContent() {
        actionButton.setVisibility(View.GONE);
        // With zero rows the status line shows the nothing-found message instead of being hidden.
        if (adapter.getItemCount() > 0) {
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setText(R.string.market_nothing_found);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        // While loading, the action button becomes a stop-search control that onClick maps to
        // cancelLoad.
        statusText.setText(R.string.loading_status);
        statusText.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.upgrade_paths_stop_search);
        actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        // An error hides the action button, so neither stop nor market is offered.
        statusText.setText(R.string.error_status);
        statusText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
    }

    @Override
    public void onClose() {
        actionButton.setOnClickListener(null);
        statusBar.setOnButtonClickListener(null);
        adapter.setExpandListener(null);
        adapter.setItemClickListener(null);
        adapter.setSellItemClickListener(null);
        adapter.setUpgradeBarListener(null);
        adapter.setSellBarListener(null);
        filterBar.close();
        loader.release();
        super.onClose();
    }

    @Override
    public void onClick(View view) {
        // The action button cancels a running load; in any other state it opens the market screen.
        if (view.getId() == R.id.market_action_button) {
            if (loader.getState() != LoadStatePresenter.LoadState.LOADING) {
                org.galnevik.jpgexplore.navigation.AppNavigator.openMarket(getContext());
            } else {
                loader.cancelLoad();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.buy_list_fragment, container, false);
    }

}
