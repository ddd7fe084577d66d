/*
 * Shows a filterable, sortable list of ships, chosen by the navigation arguments, along with a
 * panel for acting on checked ships. onViewReady gathers the ship collection, hangar API, display
 * settings and favourite set from the app component. It wires the adapter, filter bar and panel to
 * this fragment, then lets showByMode pick and order the ships before any saved state is restored.
 * Each branch ends in showList, which fills the adapter and scrolls to a requested ship. Later
 * callbacks change the adapter and refresh the panel through SelectionPanelUpdater, and onClose
 * detaches them and drops the panel and dialog.
 */
package org.galnevik.jpgexplore.screen;

import androidx.collection.ArraySet;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.hangar.cache.HangarApi;
import app.model.DisplaySettings;
import app.model.IndexMapper;
import app.model.IndexPriceProvider;
import app.model.Ship;
import app.cache.store.SelectionSet;
import app.cache.store.ShipCollection;
import app.cache.store.TileSource;
import app.util.CollectionUtil;
import app.util.IntRange;
import app.data.filter.CompositeFilter;
import app.filter.predicate.AttributeExistsPredicate;
import app.filter.predicate.AttributeRangePredicate;
import app.filter.predicate.IntEqualsPredicate;
import app.filter.predicate.NameEqualsPredicate;
import app.filter.predicate.NumericRangePredicate;
import app.filter.predicate.ObjectIdSetPredicate;
import app.filter.predicate.TextEqualsPredicate;
import app.filter.predicate.TextInSetPredicate;
import app.filter.predicate.TypeMatchPredicate;
import app.filter.predicate.ValueExistsPredicate;
import app.filter.predicate.ValueInSetPredicate;
import app.data.sort.FieldComparator;
import app.data.sort.ScoreComparator;
import app.data.sort.ValueComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.adapter.ShipListAdapter;
import org.galnevik.jpgexplore.model.Alert;
import org.galnevik.jpgexplore.model.SelectionInfo;
import org.galnevik.jpgexplore.platform.NullableIntPair;
import org.galnevik.jpgexplore.platform.UiHelper;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.args.FilterArgs;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.navigation.DialogFactory;
import org.galnevik.jpgexplore.navigation.SelectionPanelUpdater;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.ui.ItemsFilterBar;
import org.galnevik.jpgexplore.ui.ListLayoutManager;
import org.galnevik.jpgexplore.ui.ListRecyclerView;
import org.galnevik.jpgexplore.ui.SelectedInfoPanel;

public final class ShipListFragment extends HelpTipFragment implements ShipListAdapter.CheckListener, ShipListAdapter.FavoriteListener, ShipListAdapter.SelectionListener, View.OnClickListener, SelectedInfoPanel.ActionListener, ItemsFilterBar.OnFilterChangeListener {

	public static final FragmentFactory FACTORY = new ShipListFactory();
	private static final String TAG = "o";
	/**
	 * Help pages in display order; one builder is reused, with its code set before each build
	 * call, giving five pages.
	 */
	private static final ArrayList<Alert> HELP_PAGES = new ArrayList<>();

	static {
		Alert.Builder builder = Alert.Builder.create();
		builder.setCode(R.string.help_common_ship_colors);
		HELP_PAGES.add(builder.build());
		builder.setCode(R.string.help_ship_list_main_menu);
		HELP_PAGES.add(builder.build());
		builder.setCode(R.string.help_ship_list_selection_mode);
		HELP_PAGES.add(builder.build());
		builder.setCode(R.string.help_ship_list_favorite);
		HELP_PAGES.add(builder.build());
		builder.setCode(R.string.help_ship_list_manufacturer);
		HELP_PAGES.add(builder.build());
	}

	/**
	 * Created with the fragment rather than in onViewReady, so it is never null in callbacks or in
	 * onSaveState.
	 */
	private final ShipListAdapter selectionAdapter = new ShipListAdapter();
	private HangarApi settings;
	private ShipCollection database;
	private DisplaySettings profile;
	private ListRecyclerView recyclerView;
	private SelectionSet favoriteStore;
	private ItemsFilterBar filterBar;
	private SelectedInfoPanel selectionPanel;
	/**
	 * Kept so onClose can cancel a dialog that is still on screen.
	 */
	private AlertDialog actionDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ship_list_fragment, container, false);
	}

	@Override
	public void onViewReady(Context context, View view, Bundle savedInstanceState) {
		// Set before super.onViewReady so the help pages are in place before the base class's own
		// setup runs.
		setHelpTips(HELP_PAGES);
		super.onViewReady(context, view, savedInstanceState);
		AppComponent component = AppComponentImpl.get(context);
		database = component.getShipCollection();
		settings = component.getHangarApi();
		profile = component.getDisplaySettings();
		favoriteStore = component.getSelectionSet();
		recyclerView = view.findViewById(R.id.ship_recycler_view);
		filterBar = view.findViewById(R.id.ship_list_bar);
		selectionPanel = view.findViewById(R.id.ship_selected_info);
		selectionPanel.setProcessButtonText(R.string.process_selected);
		recyclerView.setLayoutManager(new ListLayoutManager(context));
		// Check mode starts from the pinned display setting.
		selectionAdapter.setCheckMode(component.getDisplaySettings().pinned);
		selectionAdapter.setCheckListener(this);
		selectionAdapter.setFavoriteListener(this);
		selectionAdapter.setSelectionListener(this);
		recyclerView.setAdapter(selectionAdapter);
		selectionPanel.registerListeners();
		filterBar.addFilterWatcher();
		filterBar.setFilterHintText(R.string.search_ship_filter);
		// Typing in the bar reaches onFilterChanged; a header tap reaches onClick, which flips the
		// sort order.
		filterBar.setOnFilterChangeListener(this);
		filterBar.setOnHeaderTextClickListener(this);
		FilterArgs args = FilterArgs.fromBundle(getArguments());
		if (args != null) {
			showByMode(args);
		}
		// Runs after showByMode, so saved checks and filter apply to the loaded list. The bar text
		// is then reset to match the restored filter. A new screen's state bundle is empty: nothing
		// is restored then, so a deep link's label stays in the bar.
		if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
			selectionAdapter.restoreState(savedInstanceState);
			recyclerView.restoreState(savedInstanceState);
			filterBar.setFilterText(selectionAdapter.getFilter());
		}
		// Refreshes the panel once the list, and any restored checks, are in place.
		SelectionPanelUpdater.updatePanel(selectionPanel, selectionAdapter);
		selectionPanel.setSelectInfoPanelActionListener(this);
	}

	@Override
	public boolean onSaveState(Bundle outState) {
		super.onSaveState(outState);
		selectionAdapter.saveState(outState);
		recyclerView.saveState(outState);
		return true;
	}

	@Override
	public void onClose() {
		selectionAdapter.setCheckListener(null);
		selectionAdapter.setFavoriteListener(null);
		selectionAdapter.setSelectionListener(null);
		filterBar.close();
		// Nulling the panel makes later callbacks skip their panel updates, since each checks for
		// null first.
		if (selectionPanel != null) {
			selectionPanel.close();
			selectionPanel = null;
		}
		if (actionDialog != null) {
			actionDialog.cancel();
			actionDialog = null;
		}
		super.onClose();
	}

	@Override
	public void onClick(View view) {
		// Only the list header is handled; clicks from any other view do nothing.
		if (view.getId() == R.id.list_header) {
			selectionAdapter.setReverseSortOrder(!selectionAdapter.isReverseSortOrder());
		}
	}

	@Override
	public void onSelectionChanged() {
		if (selectionPanel != null) {
			SelectionPanelUpdater.updatePanel(selectionPanel, selectionAdapter);
		}
	}

	@Override
	public void onFilterChanged(String newText) {
		selectionAdapter.setFilter(newText);
		if (selectionPanel != null) {
			SelectionPanelUpdater.updatePanel(selectionPanel, selectionAdapter);
		}
	}

	@Override
	public void onManufacturerChecked(int manufacturerId, boolean selected) {
		// Checking a manufacturer while check mode is on marks it checked in the adapter; with
		// check mode off, it only turns the mode on, so a second check is needed. An unchecked
		// event opens that manufacturer's ship list instead.
		if (selected) {
			if (selectionAdapter.isCheckMode()) {
				selectionAdapter.setManufacturerChecked(manufacturerId, true);
			} else {
				selectionAdapter.setCheckMode(true);
				if (selectionPanel != null) {
					SelectionPanelUpdater.updatePanel(selectionPanel, selectionAdapter);
				}
			}
		} else {
			AppNavigator.openManufacturerShips(getContext(), manufacturerId, false);
		}
	}

	@Override
	public void onFavorite(View item, int shipId, boolean longClick) {
		// A long click on the favourite icon opens the favourites screen for that ship; a long
		// click anywhere else toggles check mode.
		if (longClick) {
			if (item.getId() == R.id.ship_favorite) {
				AppNavigator.openFavoriteShips(getContext(), shipId);
			} else {
				selectionAdapter.setCheckMode(!selectionAdapter.isCheckMode());
				if (selectionPanel != null) {
					SelectionPanelUpdater.updatePanel(selectionPanel, selectionAdapter);
				}
			}
		} else {
			int id = item.getId();
			if (id == R.id.ship_favorite) {
				// The store takes whatever favourite state the adapter now reports for the ship,
				// so the adapter's state is the one written.
				favoriteStore.setFavorite(shipId, selectionAdapter.isFavorite(shipId));
			} else if (id == R.id.ship_price) {
				AppNavigator.openSortedByPrice(getContext(), shipId);
			} else if (id == R.id.ship_name) {
				AppNavigator.openBasicShipInfo(getContext(), shipId);
			}
		}
	}

	@Override
	public void onPanelAction(SelectedInfoPanel.Action action) {
		switch (action) {
			case select_all:
				selectionAdapter.setAllChecked(true);
				break;
			case select_clear:
				selectionAdapter.setAllChecked(false);
				break;
			case stop_selection:
				selectionAdapter.setCheckMode(false);
				if (selectionPanel != null) {
					SelectionPanelUpdater.updatePanel(selectionPanel, selectionAdapter);
				}
				break;
			case process_selected:
				Context context = getContext();
				if (context != null) {
					// The checked ids are copied into an ArrayList for the dialog; when the
					// fragment has no context, the action is dropped.
					ArrayList<Integer> ids = new ArrayList<>(selectionAdapter.getCheckedIds());
					actionDialog = DialogFactory.showShipActionsDialog(context, ids);
				}
				break;
		}
	}

	private void showByMode(FilterArgs args) {
		int mode = args.getMode();
		// Each mode maps to one list builder; note that 1 is chassis and 2 is type.
		switch (mode) {
			default:
				// unknown modes fall back to the full list
				Log.w(TAG, "Wrong mode: " + mode);
			case 0:
				showAllShips(args);
				break;
			case 2:
				showTypeShips(args);
				break;
			case 1:
				showChassisShips(args);
				break;
			case 3:
				showSizeShips(args);
				break;
			case 4:
				showSpecShips(args);
				break;
			case 5:
				showSortedShips(args);
				break;
			case 6:
				showFavoriteShips(args);
				break;
			case 7:
				showFilteredShips(args);
				break;
			case 8:
				showProdStatusShips(args);
				break;
			case 9:
				showLoanerShips(args);
				break;
		}
	}

	private void showAllShips(FilterArgs args) {
		// The full collection, sorted with ValueComparator, with no header info text.
		showListAt(R.string.all_ships, null, CollectionUtil.sortedList(database.getShips(), new ValueComparator()), args);
	}

	private void showListAt(int key, String message, Collection<Ship> data, FilterArgs args) {
		// Wraps showList, using the collection as price provider and the scroll target from the
		// arguments.
		showList(key, message, data, database, args.getScrollShipId());
	}

	private void showList(int key, String message, Collection<Ship> data, IndexPriceProvider dataUpdater, int scrollTo) {
		filterBar.setHeaderText(key);
		filterBar.setHeaderInfoText(message);
		// An index mapper is built only when the profile's animated flag is on; otherwise the
		// adapter gets null.
		IndexMapper indexer = null;
		if (profile.animated) {
			indexer = settings.createScopedCounter(HangarApi.ShipScope.OWN_ONLY);
		}
		selectionAdapter.setShips(data, dataUpdater, indexer, favoriteStore.getFavorites());
		// -1 means there is no scroll target. A target missing from the list, for example one
		// removed by the filter, gives a negative index, and the list stays where it is.
		if (scrollTo != -1) {
			int position = selectionAdapter.indexOfShip(scrollTo);
			if (position >= 0) {
				recyclerView.scrollToPosition(position);
			}
		}
	}

	private void showTypeShips(FilterArgs args) {
		String text = args.getTypeName();
		// The type name serves both as header info and as the text the predicate matches.
		showListAt(R.string.type_ships, text, CollectionUtil.filterList(database.getShips(), new TextEqualsPredicate(text)), args);
	}

	private void showChassisShips(FilterArgs args) {
		int id = args.getChassisId();
		// -1 marks a missing chassis id; the fallback keeps the same arguments, so a scroll target
		// still applies.
		if (id != -1) {
			showListAt(R.string.chassis_ships, null, CollectionUtil.filterList(database.getShips(), new IntEqualsPredicate(id)), args);
		} else {
			Log.w(TAG, "Missing chassis id");
			showAllShips(args);
		}
	}

	private void showSortedShips(FilterArgs args) {
		// Keeps only ships passing AttributeExistsPredicate and orders them with ScoreComparator,
		// both backed by the collection.
		List<Ship> data = CollectionUtil.filterSortedList(database.getShips(), new AttributeExistsPredicate(database), new ScoreComparator(database));
		showList(R.string.sorted_ships_by, getString(R.string.sorted_price), data, database, args.getScrollShipId());
	}

	private void showFavoriteShips(FilterArgs args) {
		// Order follows what getShipsByIds returns for the favourite ids; no extra sort is
		// applied.
		Collection<Ship> data = database.getShipsByIds(favoriteStore.getFavorites());
		showListAt(R.string.favorite_ships, null, data, args);
	}

	private void showFilteredShips(FilterArgs args) {
		SelectionInfo info = args.getFilter();
		if (info != null) {
			// Only the parts the selection info supplies are added; each set or range left null
			// adds no predicate.
			CompositeFilter<Ship> predicate = new CompositeFilter<>();
			Set<Integer> ids = info.getIds();
			if (ids != null) {
				predicate.add(new ObjectIdSetPredicate(ids));
			}
			Set<String> names = info.getNames();
			if (names != null) {
				predicate.add(new TextInSetPredicate(names));
			}
			SparseArray<NullableIntPair> values = info.getManufacturers();
			if (values != null) {
				// One range predicate per sparse-array entry, built from that entry's key and
				// value.
				for (int i = 0; i < values.size(); i++) {
					predicate.add(new NumericRangePredicate(values.keyAt(i), values.valueAt(i)));
				}
			}
			IntRange range = info.getManufacturer();
			if (range != null) {
				predicate.add(new AttributeRangePredicate(database, range));
			}
			showListAt(R.string.filtered_ships, null, CollectionUtil.filterList(database.getShips(), predicate), args);
			// The label is set after the list is shown, so it replaces any bar text; a later state
			// restore still resets it.
			String label = info.getLabel();
			if (label != null) {
				filterBar.setFilterText(label);
			}
		} else {
			Log.w(TAG, "No filter specified");
			showAllShips(args);
		}
	}

	private void showProdStatusShips(FilterArgs args) {
		Ship.ProductionStatus status = args.getProdStatus();
		if (status != null) {
			// Header info is the status name from resources; ships are matched with
			// TypeMatchPredicate.
			showListAt(R.string.prod_status_ships, UiHelper.statusName(getResources(), status), CollectionUtil.filterList(database.getShips(), new TypeMatchPredicate(status)), args);
		} else {
			Log.w(TAG, "No prod status specified");
			showAllShips(args);
		}
	}

	private void showSizeShips(FilterArgs args) {
		String text = args.getSizeName();
		showListAt(R.string.size_ships, text, CollectionUtil.filterList(database.getShips(), new NameEqualsPredicate(text)), args);
	}

	private void showSpecShips(FilterArgs args) {
		String[] names = getResources().getStringArray(R.array.ship_spec_names_array);
		int id = args.getSpecId();
		// id must index the spec names array: with five names, an id of 5 or -1 logs a warning and
		// falls back to all ships. The same id picks the header text, the filter and the sort
		// field.
		if (id != -1 && id >= 0 && id < names.length) {
			List<Ship> data = CollectionUtil.filterSortedList(database.getShips(), new ValueExistsPredicate(id), new FieldComparator(id));
			showListAt(R.string.sorted_ships_by, names[id], data, args);
		} else {
			Log.w(TAG, "Wrong specification id: " + id);
			showAllShips(args);
		}
	}

	private void showLoanerShips(FilterArgs args) {
		TileSource source = database.getTileSource();
		int[] range = args.getLoanerShipIds();
		Ship instance = null;
		List<Ship> data = new ArrayList<>();
		int count = 0;
		// Without a tile source or an id list, data stays empty and an empty list is shown rather
		// than all ships.
		if (source != null && range != null) {
			Set<Integer> ids = new ArraySet<>();
			// Each id with loaners bumps count and adds its loaner ids to a set, which drops
			// duplicates; instance keeps the first such ship. For ids {10, 20} where only 10 has
			// loaners {3, 4}, count is 1 and the list holds ships matching 3 or 4.
			for (int i : range) {
				List<Integer> tiles = source.getLoanerIds(i);
				if (tiles != null && !tiles.isEmpty()) {
					if (instance == null) {
						instance = database.getShip(i);
					}
					count++;
					ids.addAll(tiles);
				}
			}
			if (!ids.isEmpty()) {
				data = CollectionUtil.filterList(database.getShips(), new ValueInSetPredicate(ids));
			}
		}
		String name = null;
		// the header names the ship only when exactly one ship has loaners
		if (instance != null && count == 1) {
			name = instance.getDisplayName();
		}
		// If the single matching ship is not in the collection, name stays null and the generic
		// header is used.
		showListAt(name != null ? R.string.loaner_ships_header : R.string.loaner_ships, name, data, args);
	}
}
