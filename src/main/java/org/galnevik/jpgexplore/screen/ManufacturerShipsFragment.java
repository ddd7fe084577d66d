/*
 * Shows the ships of one manufacturer in a checkable list, with a spinner to switch manufacturer,
 * the manufacturer's icon and code, and a panel for acting on checked ships. onViewReady pulls the
 * shared stores from AppComponent, wires the adapter and spinner, and then fills the list from
 * ManufacturerFilterArgs through addHelpTip; the later refill for price sorting goes through that
 * same method. Taps and selection changes come back from the adapter through the listener
 * interfaces and either navigate away, toggle check mode or refresh the selection panel. onClose
 * detaches the listeners and cancels any open actions dialog.
 */
package org.galnevik.jpgexplore.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.hangar.cache.HangarApi;
import app.model.DisplaySettings;
import app.model.IndexMapper;
import app.model.Manufacture;
import app.cache.store.SelectionSet;
import app.cache.store.ShipCollection;
import app.util.CollectionUtil;
import app.util.FormatException;
import app.filter.predicate.ObjectIdPredicate;
import app.data.sort.ScoreComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.adapter.ManufacturerAdapter;
import org.galnevik.jpgexplore.adapter.ShipListAdapter;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.navigation.DialogFactory;
import org.galnevik.jpgexplore.navigation.SelectionPanelUpdater;
import org.galnevik.jpgexplore.args.ManufacturerFilterArgs;
import org.galnevik.jpgexplore.ui.AsyncImageView;
import org.galnevik.jpgexplore.ui.IdObjectSpinner;
import org.galnevik.jpgexplore.ui.ListLayoutManager;
import org.galnevik.jpgexplore.ui.ListRecyclerView;
import org.galnevik.jpgexplore.ui.SelectedInfoPanel;

public final class ManufacturerShipsFragment extends HelpTipFragment implements ShipListAdapter.FavoriteListener,
        ShipListAdapter.CheckListener, ShipListAdapter.SelectionListener, SelectedInfoPanel.ActionListener,
        IdObjectSpinner.OnIdObjectSelectedListener {

    private static final String TAG = "e";

    /**
     * Created once per fragment instance; onViewReady attaches it to the recycler and registers
     * this fragment as its listener, and onClose removes those links.
     */
    private final ShipListAdapter adapter = new ShipListAdapter();

    private AsyncImageView manufacturerIcon;
    private IdObjectSpinner manufacturerSpinner;
    private ManufacturerAdapter spinnerAdapter;
    private ShipCollection manufacturerRepository;
    private SelectionSet shipRepository;
    private HangarApi settingsStore;
    private DisplaySettings settings;
    private ListRecyclerView shipRecycler;
    private TextView manufacturerCode;
    private SelectedInfoPanel selectedInfoPanel;
    private AlertDialog dialog;

    /**
     * Mirrors the sort-by-price flag of the last arguments applied in addHelpTip; loadArguments
     * acts only while it is false, and spinner navigation passes it on to the next screen.
     */
    private boolean sortEnabled;

    /**
     * Turns on price sorting by rebuilding the fragment's arguments with the sort flag set and
     * refilling the list. Once sortEnabled is true, further calls do nothing, so repeated price
     * taps re-sort only once.
     */
    private void loadArguments() {
        if (!sortEnabled) {
            ManufacturerFilterArgs.ManufacturerArgsBuilder builder = ManufacturerFilterArgs.ManufacturerArgsBuilder.fromBundle(getArguments());
            builder.setSortByPrice(true);
            try {
                ManufacturerFilterArgs args = builder.build();
                // The rebuilt arguments replace the current ones, so a later onViewReady, which
                // reads getArguments, starts in the sorted state.
                setArguments(args.getArguments());
                addHelpTip(args);
            } catch (FormatException ex) {
                Log.w(TAG, "Invalid arguments: ", ex);
            }
        }
    }

    /**
     * Applies filter arguments: keeps the ships matching ObjectIdPredicate for the manufacturer
     * id, sorts them if asked, and hands them to the adapter with the current favorites. It reads
     * the stores, settings and views assigned in onViewReady, so it must not run before that.
     */
    private void addHelpTip(final ManufacturerFilterArgs iArgs) {
        int manId = iArgs.getManufacturerId();
        sortEnabled = iArgs.getSortByPrice();
        // An IndexMapper for the OWN_ONLY scope is built only when the animated display setting is
        // on; otherwise the adapter receives null.
        IndexMapper mapper = settings.animated ? settingsStore.createScopedCounter(HangarApi.ShipScope.OWN_ONLY) : null;
        List shipList = CollectionUtil.filterList(manufacturerRepository.getShips(), new ObjectIdPredicate(manId));
        if (sortEnabled) {
            // Sorting happens only when the arguments ask for price order; otherwise the filtered
            // order is kept.
            Collections.sort(shipList, new ScoreComparator(manufacturerRepository));
        }
        adapter.setShips(shipList, manufacturerRepository, mapper, shipRepository.getFavorites());
        Manufacture man = manufacturerRepository.getManufacturer(manId);
        // An unknown manufacturer id still replaces the list but leaves the spinner, icon and code
        // untouched.
        if (man != null) {
            manufacturerSpinner.selectById(manId);
            manufacturerIcon.setImageUrl(man.getIconUrl());
            manufacturerCode.setText(man.getCode());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.manufacturer_ships_fragment, container, false);
    }

    @Override
    public void onViewReady(final Context context, View view, Bundle savedState) {
        // The stores are fetched before addHelpTip runs further down, because it reads all four of
        // them.
        super.onViewReady(context, view, savedState);
        AppComponent component = AppComponentImpl.get(context);
        manufacturerRepository = component.getShipCollection();
        settingsStore = component.getHangarApi();
        settings = component.getDisplaySettings();
        shipRepository = component.getSelectionSet();
        shipRecycler = (ListRecyclerView) view.findViewById(R.id.ship_recycler_view);
        shipRecycler.setLayoutManager(new ListLayoutManager(context));
        manufacturerIcon = (AsyncImageView) view.findViewById(R.id.manufacturer_icon);
        manufacturerIcon.setPlaceholderIcon(R.drawable.icon_manufacturer);
        manufacturerSpinner = (IdObjectSpinner) view.findViewById(R.id.manufacturer_name);
        manufacturerCode = (TextView) view.findViewById(R.id.manufacturer_code);
        selectedInfoPanel = (SelectedInfoPanel) view.findViewById(R.id.ship_selected_info);
        selectedInfoPanel.setProcessButtonText(R.string.process_selected);
        selectedInfoPanel.registerListeners();

        spinnerAdapter = new ManufacturerAdapter(context);
        spinnerAdapter.setManufacturers(manufacturerRepository.getManufacturers());
        // Check mode starts from the pinned display setting, so the list can open already in
        // selection mode.
        adapter.setCheckMode(component.getDisplaySettings().pinned);
        adapter.setFavoriteListener(this);
        adapter.setCheckListener(this);
        adapter.setSelectionListener(this);
        shipRecycler.setAdapter(adapter);
        manufacturerSpinner.setAdapter(spinnerAdapter);
        manufacturerSpinner.setOnIdObjectSelectedListener(this);

        // When no arguments can be read, the list and header are not filled here.
        ManufacturerFilterArgs args = ManufacturerFilterArgs.fromBundle(getArguments());
        if (args != null) {
            addHelpTip(args);
        }

        // Saved check and scroll state is restored only after the list has been filled from the
        // arguments.
        if (savedState != null) {
            adapter.restoreState(savedState);
            shipRecycler.restoreState(savedState);
        }

        // The panel is synced with the adapter's check state before the panel's action listener is
        // set.
        SelectionPanelUpdater.updatePanel(selectedInfoPanel, adapter);
        selectedInfoPanel.setSelectInfoPanelActionListener(this);
    }

    @Override
    public void onPause() {
        manufacturerSpinner.onDetachedFromWindow();
        super.onPause();
    }

    @Override
    public void onFavorite(View v, int position, boolean longClick) {
        if (longClick) {
            // A long press anywhere but the favorite icon toggles check mode and refreshes the
            // panel; a long press on the favorite icon opens the favorites screen at that
            // position.
            if (v.getId() != R.id.ship_favorite) {
                adapter.setCheckMode(!adapter.isCheckMode());
                if (selectedInfoPanel != null) {
                    SelectionPanelUpdater.updatePanel(selectedInfoPanel, adapter);
                }
            } else {
                AppNavigator.openFavoriteShips(getContext(), position);
            }
        } else {
            switch (v.getId()) {
                case R.id.ship_name: {
                    AppNavigator.openBasicShipInfo(getContext(), position);
                    break;
                }
                case R.id.ship_favorite: {
                    // Copies the adapter's favorite state for this position into the selection
                    // store.
                    shipRepository.setFavorite(position, adapter.isFavorite(position));
                    break;
                }
                case R.id.ship_price: {
                    // A tap on a price switches the list to price order, see loadArguments.
                    loadArguments();
                    break;
                }
            }
        }
    }

    @Override
    public boolean onSaveState(Bundle savedState) {
        super.onSaveState(savedState);
        adapter.saveState(savedState);
        shipRecycler.saveState(savedState);
        return true;
    }

    @Override
    public void onClose() {
        // The panel field is set to null below, which is why every callback checks it before
        // updating the panel.
        spinnerAdapter = null;
        adapter.setSelectionListener(null);
        adapter.setFavoriteListener(null);
        adapter.setCheckListener(null);
        shipRecycler.setAdapter(null);
        manufacturerSpinner.setAdapter(null);
        manufacturerSpinner.setOnIdObjectSelectedListener(null);
        if (selectedInfoPanel != null) {
            selectedInfoPanel.close();
            selectedInfoPanel = null;
        }
        // Any actions dialog still showing is cancelled so it does not outlive the screen.
        cancelDialog();
        super.onClose();
    }

    @Override
    public void onObjectSelected(IdObjectSpinner view, final int id) {
        // Choosing a manufacturer navigates to a new screen for that id, carrying the current sort
        // flag, rather than refilling this list.
        AppNavigator.openManufacturerShips(getContext(), id, sortEnabled);
    }

    @Override
    public void onPanelAction(SelectedInfoPanel.Action action) {
        switch (action) {
            case select_all: {
                adapter.setAllChecked(true);
                break;
            }
            case select_clear: {
                adapter.setAllChecked(false);
                break;
            }
            case process_selected: {
                Context context = getContext();
                if (context != null) {
                    // The checked ids are copied into a new list for the dialog, and the dialog is
                    // kept so onClose can cancel it. With no context, nothing is shown.
                    dialog = DialogFactory.showShipActionsDialog(context, new ArrayList<Integer>(adapter.getCheckedIds()));
                }
                break;
            }
            case stop_selection: {
                // Leaving selection mode refreshes the panel here; select_all and select_clear
                // only change the adapter.
                adapter.setCheckMode(false);
                if (selectedInfoPanel != null) {
                    SelectionPanelUpdater.updatePanel(selectedInfoPanel, adapter);
                }
                break;
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        if (selectedInfoPanel != null) {
            SelectionPanelUpdater.updatePanel(selectedInfoPanel, adapter);
        }
    }

    @Override
    public void onManufacturerChecked(int position, boolean checked) {
        // Only checking acts here. Outside check mode the first check merely enters check mode and
        // refreshes the panel; the row at position is not marked by that call.
        if (checked) {
            if (adapter.isCheckMode()) {
                adapter.setManufacturerChecked(position, true);
            } else {
                adapter.setCheckMode(true);
                if (selectedInfoPanel != null) {
                    SelectionPanelUpdater.updatePanel(selectedInfoPanel, adapter);
                }
            }
        }
    }

    private void cancelDialog() {
        // Clearing the field after cancel makes a second call, or a call with no dialog, a no-op.
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * Single FragmentFactory instance held for this screen, created when the class loads.
     */
    public static final FragmentFactory FACTORY = new SecondaryScreenFactory();
}
