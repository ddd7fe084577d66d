/*
 * Shows a list of upgrade paths built from the search parameters in the fragment arguments, with a
 * filter bar, a status line and one action button. onViewReady takes shared settings from the app
 * component, wires the adapter, views and listeners, then gives a LoadStatePresenter the
 * ResultLoader built by createPathSource. The presenter calls back into showLoading, showContent
 * and showError, which switch the status text and the button. searchFilter is shared by loading,
 * sorting, click navigation and button visibility; onClose clears listeners and releases the
 * presenter, and onSaveState keeps state for the next onViewReady.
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

import java.util.ArrayList;
import java.util.List;

import app.model.DisplaySettings;
import app.model.ItemSource;
import app.model.TradeItem;
import app.model.UpgradePath;
import app.search.ranking.Direction;
import static app.model.Direction.DIRECT;
import app.search.ranking.Result;
import app.search.ranking.SearchOptions;
import app.cache.store.CacheTarget;
import app.cache.store.ShipCollection;
import app.callback.Cancelable;
import org.galnevik.jpgexplore.AppConstants;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.list.adapter.ButtonBarListener;
import org.galnevik.jpgexplore.list.adapter.ItemClickListener;
import org.galnevik.jpgexplore.list.adapter.ItemStateListener;
import org.galnevik.jpgexplore.list.adapter.ItemViewClickListener;
import org.galnevik.jpgexplore.list.adapter.UpgradePathAdapter;
import org.galnevik.jpgexplore.actions.ButtonGroupBuilder;
import org.galnevik.jpgexplore.actions.SearchButtonBar;
import org.galnevik.jpgexplore.actions.ShowModeButtonBar;
import org.galnevik.jpgexplore.filter.SearchParams;
import org.galnevik.jpgexplore.listing.ButtonBarClickHandler;
import org.galnevik.jpgexplore.listing.ItemActionDispatcher;
import org.galnevik.jpgexplore.listing.ItemLauncher;
import org.galnevik.jpgexplore.listing.LoadStatePresenter;
import org.galnevik.jpgexplore.loader2.ResultLoader;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;
import org.galnevik.jpgexplore.ui.ItemsFilterBar;
import org.galnevik.jpgexplore.ui.ListLayoutManager;
import org.galnevik.jpgexplore.ui.ListRecyclerView;

public final class BuyListFragment extends HelpTipFragment implements View.OnClickListener, ItemsFilterBar.OnFilterChangeListener,
    ItemClickListener<TradeItem>, ItemViewClickListener, ItemStateListener, ButtonBarListener<TradeItem>,
    ButtonBarLayout.OnButtonClickListener, LoadStatePresenter.Callback
{
  public static final FragmentFactory FACTORY = new MarketPageFactory();

  /**
   * Created in the constructor and kept for the fragment's life; each onViewReady call attaches it
   * to the newly found recycler and sets its providers and listeners again.
   */
  private final UpgradePathAdapter adapter;
  /**
   * Starts as the shared default and is replaced by config.applySettings when arguments parse; the
   * empty and error states read searchInMarket from it to decide whether the market button shows.
   */
  private SearchOptions searchFilter;
  private DisplaySettings sessionData;
  private CacheTarget settings;

  private ListRecyclerView itemsRecycler;
  private ItemsFilterBar filterBar;
  private TextView statusText;
  private Button actionButton;
  private SearchButtonBar upgradeAdapter;
  private ButtonGroupBuilder headerAdapter;
  private ButtonBarLayout buttonBar;
  private LoadStatePresenter loader;

  public BuyListFragment() {
    adapter = new UpgradePathAdapter();
    searchFilter = AppConstants.CONFIG_INSTANCE;
  }

  /**
   * Builds the search loader on the presenter in this.loader and enables search on upgradeAdapter,
   * so onViewReady must set both before calling it. With no path in config the loader gets no
   * items but still receives the filter.
   */
  private Cancelable createPathSource(SearchParams config, AppComponent app) {
    ResultLoader loader = new ResultLoader(this.loader, app);
    UpgradePath pathInfo = config.getSearchUpgradePath();

    if (pathInfo != null) {
      // Capacity two covers BOTH, the longest list built below.
      List<UpgradePath> paths = new ArrayList<>(2);

      // BOTH yields [path, reversed path] by falling into REVERSE, REVERSE yields [reversed path],
      // and DIRECT, also used when no direction is set, yields [path].
      switch (config.getDirectionOrDefault(DIRECT)) {
        case BOTH:
          // falls through: both directions also search the reversed path
          paths.add(pathInfo);
        case REVERSE:
          paths.add(UpgradePath.reversed(pathInfo));
          break;
        case DIRECT:
          paths.add(pathInfo);
          break;
        // Any other direction leaves the list empty, so the loader searches no paths.
        default:
          break;
      }

      loader.setItems(paths);
    }

    loader.setFilter(searchFilter);
    upgradeAdapter.setSearchEnabled(true);
    return loader;
  }

  /**
   * Rebuilds the show mode buttons in the bar from config; runs on view setup and again after each
   * toggle in applyArguments.
   */
  private void showPathDialog(Context context, SearchParams config) {
    ShowModeButtonBar showMode = new ShowModeButtonBar();
    showMode.bind(context, config);
    showMode.build(buttonBar);
  }

  /**
   * Runs when bar button 0 is pressed. With no algorithm on the adapter yet, the default from
   * searchFilter is the starting point, so a first press sets its opposite; the arguments are
   * parsed again so the rebuilt buttons show the new mode.
   */
  private void applyArguments() {
    // switch to the opposite of the current (or default) path direction
    Direction currentAlg = adapter.getPathAlgorithm(),
        targetAlg = (currentAlg == null) ? searchFilter.pathAlgorithm : currentAlg;

    targetAlg = targetAlg.opposite();
    adapter.setPathAlgorithm(targetAlg);
    // Both discount flags follow the compact setting, so sessionData must already be set by
    // onViewReady when a button is pressed.
    adapter.setShowFullDiscount(sessionData.compact);
    adapter.setForceShowItemsDiscount(sessionData.compact);

    SearchParams config = SearchParams.fromBundle(getArguments());

    // Without a context or parseable arguments the adapter still switches, but the button bar
    // keeps its earlier buttons.
    if ((getContext() != null) && (config != null)) {
      config.setShowMode(targetAlg);
      showPathDialog(getContext(), config);
    }
  }

  @Override
  public void onViewReady(Context context, View contentView, Bundle savedInstanceState)
  {
    super.onViewReady(context, contentView, savedInstanceState);

    // sessionData is set here and read later by applyArguments, which depends on this having run.
    AppComponent component = AppComponentImpl.get(context);
    sessionData = component.getDisplaySettings();
    settings = component.getCacheTarget();

    upgradeAdapter = new SearchButtonBar(settings);

    ShipCollection shipCollection = component.getShipCollection();
    headerAdapter = new ButtonGroupBuilder(shipCollection);
    headerAdapter.setFilterEnabled(false);
    headerAdapter.setSortEnabled(false);
    headerAdapter.setGroupHeaders(false);

    // The same ship collection backs both the header buttons and the item prices.
    adapter.setPriceProvider(shipCollection);
    adapter.setBarListener(upgradeAdapter);
    adapter.setButtonBarCallback(headerAdapter);

    itemsRecycler = (ListRecyclerView) contentView.findViewById(R.id.buy_recycler_view);
    filterBar = (ItemsFilterBar) contentView.findViewById(R.id.buy_list_bar);
    statusText = (TextView) contentView.findViewById(R.id.market_status);
    actionButton = (Button) contentView.findViewById(R.id.market_action_button);
    buttonBar = (ButtonBarLayout) contentView.findViewById(R.id.buy_list_filter_status_bar);

    itemsRecycler.setLayoutManager(new ListLayoutManager(context));
    itemsRecycler.setAdapter(adapter);
    itemsRecycler.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

    filterBar.addFilterWatcher();
    filterBar.setFilterHintText(R.string.search_ship_filter);
    filterBar.setHeaderText(R.string.upgrade_paths);
    filterBar.setOnFilterChangeListener(this);

    actionButton.setOnClickListener(this);
    adapter.setExpandListener(this);
    adapter.setItemClickListener(this);
    adapter.setSellItemClickListener(this);
    // Upgrade bar clicks go to a separate handler working on settings and the adapter, while sell
    // bar clicks come back to the three-argument onButtonClick here.
    adapter.setUpgradeBarListener(new ButtonBarClickHandler(settings, adapter));
    adapter.setSellBarListener(this);
    buttonBar.setOnButtonClickListener(this);

    // The presenter must exist before createPathSource runs below, since the ResultLoader is built
    // on it.
    loader = new LoadStatePresenter(adapter);
    loader.setCallback(this);

    SearchParams config = SearchParams.fromBundle(getArguments());

    if (config != null) {
      showPathDialog(context, config);

      // Argument settings are layered over the shared default each time, so a new view starts from
      // the same base rather than the last result.
      searchFilter = config.applySettings(AppConstants.CONFIG_INSTANCE);
      loader.setLoader(createPathSource(config, component));
    }

    // Set after the arguments are applied so the default sort reflects them.
    adapter.setDefaultSort(searchFilter);
    loader.restoreState(context, savedInstanceState, false);

    // On recreation the scroll position returns and the bar's text is copied from the filter the
    // adapter kept.
    if (savedInstanceState != null) {
      itemsRecycler.restoreState(savedInstanceState);
      filterBar.setFilterText(adapter.getFilter());
    }
  }

  @Override
  public void onItemClick(View view, TradeItem item, boolean onKey)
  {
    if (onKey) {
      ItemLauncher.openSellSearch(getContext(), item, searchFilter);
    } else {
      switch (view.getId()) {
        case R.id.sell_item_dest_name:
          AppNavigator.openBasicShipInfo(getContext(), item.getShipId());
          break;
        case R.id.sell_item_upgrade_from:
          AppNavigator.openBasicShipInfo(getContext(), item.getSourceShipId());
          break;
        case R.id.sell_item_image:
          if (item.getSource() == ItemSource.HANGAR) {
            AppNavigator.openHangarPledges(getContext(), item);
          } else {
            AppNavigator.openBuyItem(getContext(), item);
          }
          break;
        case R.id.sell_item_seller_name:
          if (item.getSource() == ItemSource.HANGAR) {
            AppNavigator.openHangarByName(getContext(), item.getOwner());
          } else {
            AppNavigator.openSellerProfile(getContext(), item.getOwner());
          }
          break;
        default:
          ItemLauncher.openBuySearch(getContext(), item, searchFilter);
          break;
      }
    }
  }

  @Override
  public void onItemViewClick(View view, Result item, boolean onKey) {
    switch (view.getId()) {
      case R.id.upgrade_path_source_name:
        AppNavigator.openBasicShipInfo(getContext(), item.getItem().getSourceShipId());
        break;
      case R.id.upgrade_path_dest_name:
      case R.id.upgrade_path_dest_image:
        AppNavigator.openBasicShipInfo(getContext(), item.getSource().getShipId());
        break;
      default:
        break;
    }
  }

  @Override
  public void onFilterChanged(String text) {
    adapter.setFilter(text);

    if (loader.getState() == LoadStatePresenter.LoadState.LOAD_COMPLETE) {
      showContent();
    }
  }

  @Override
  public void onItemStateChanged(boolean expandsAll, Result item) {
  }

  @Override
  public void onButtonClick(ButtonBarLayout bar, int id) {
    if (id == 0) {
      applyArguments();
    }
  }

  @Override
  public void onButtonClick(ButtonBarLayout bar, TradeItem item, int id) {
    ItemActionDispatcher.dispatchAction(getContext(), item, id);
  }

  @Override
  public boolean onSaveState(Bundle outState)
  {
    super.onSaveState(outState);

    loader.saveState(outState, false);
    itemsRecycler.saveState(outState);
    return true;
  }

  @Override
  public void showContent() {
    if (adapter.getItemCount() > 0) {
      statusText.setVisibility(View.GONE);
      actionButton.setVisibility(View.GONE);
    } else {
      statusText.setText(R.string.market_nothing_found);
      statusText.setVisibility(View.VISIBLE);
      actionButton.setText(R.string.brose_entire_market);
      actionButton.setVisibility(searchFilter.searchInMarket ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void showLoading() {
    statusText.setText(R.string.upgrade_paths_searching);
    statusText.setVisibility(View.VISIBLE);
    actionButton.setText(R.string.upgrade_paths_stop_search);
    actionButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void showError() {
    statusText.setText(R.string.upgrade_paths_search_failed);
    statusText.setVisibility(View.VISIBLE);
    actionButton.setText(R.string.brose_entire_market);
    actionButton.setVisibility(searchFilter.searchInMarket ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onClose()
  {
    actionButton.setOnClickListener(null);
    buttonBar.setOnButtonClickListener(null);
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
    if (view.getId() == R.id.market_action_button) {
      if (loader.getState() != LoadStatePresenter.LoadState.LOADING) {
        AppNavigator.openMarket(getContext());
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
