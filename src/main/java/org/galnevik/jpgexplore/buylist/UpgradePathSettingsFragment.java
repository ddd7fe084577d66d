/*
 * Lets the user edit an upgrade path of ships and pick search settings, then opens the path search
 * or the saved paths screen with them. On start, settings are merged in order: defaults from
 * AppConstants.CONFIG_INSTANCE, then SearchParams from the fragment arguments, then a saved-state
 * bundle. applySearchOptions then pushes the result into the controls. Going the other way,
 * readSettings rebuilds SearchOptions from the controls and the SelectionSet's hangar and seller
 * lists, both for saving state and for the two screens it opens. updateControls keeps the add,
 * remove and start buttons in step with the path length and runs after every path change.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import app.model.Direction;
import app.model.UpgradePath;
import app.search.ranking.SearchAlgorithm;
import app.search.ranking.SearchOptions;
import app.cache.store.SelectionSet;
import app.util.FormatException;

import org.galnevik.jpgexplore.AppConstants;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.platform.BundleWrapper;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.filter.SearchParams;
import org.galnevik.jpgexplore.filter.SellItemListParams;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.ui.UpgradePathEditLayout;

public final class UpgradePathSettingsFragment extends HelpTipFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        UpgradePathEditLayout.OnPathDirectionClickListener,
        UpgradePathEditLayout.OnPathItemClickListener,
        UpgradePathEditLayout.OnPathChangeListener {
    public static final FragmentFactory FACTORY = new UpgradePathFragmentFactory();

    /**
     * Log tag used when saved search settings fail to parse.
     */
    private static final String TAG = "O";

    /**
     * Choices for the maximum path length. A stored depth outside this list, such as 12, is shown
     * as the first entry, 1.
     */
    private static final Integer[] pathLengthOptions = new Integer[] {
            1, 2, 3, 4, 5, 6, 7, 8
    };

    /**
     * Choices for how many paths to find. A stored size outside this list, such as 50, is shown as
     * 1 and then read back as 1 by readSettings.
     */
    private static final Integer[] pathCountOptions = new Integer[] {
            1, 5, 10, 20, 40, 60, 80, 100, 200
    };

    /**
     * Provides the excluded and own hangar and seller name sets that readSettings copies into each
     * options object.
     */
    private SelectionSet priceRepository;

    /**
     * Last options pushed into the controls; readSettings builds on them, so fields without a
     * control keep their values.
     */
    private SearchOptions searchOptions = AppConstants.CONFIG_INSTANCE;

    private UpgradePathEditLayout upgradePathLayout;
    private ImageView firstAddButton;
    private ImageView firstRemoveButton;
    private ImageView lastAddButton;
    private ImageView lastRemoveButton;

    private RadioGroup searchAlgorithmGroup;
    private RadioGroup pathAlgorithmGroup;
    private ArrayAdapter<Integer> lengthAdapter;
    private ViewGroup lengthLayout;
    private Spinner maxLengthSpinner;
    private ArrayAdapter<Integer> countAdapter;
    private Spinner countSpinner;
    private CheckBox hangarsCheck;
    private ImageButton hangarsButton;
    private CheckBox marketCheck;
    private ImageButton sellersButton;
    private CheckBox alternativesCheck;
    private CheckBox replaceCheck;
    private CheckBox multiThreadCheck;
    private Button startButton;
    private Button loadSavedButton;

    // create the view used by this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.upgrade_path_settings_fragment, parent, false);
    }

    // view is ready for interaction
    @Override
    public void onViewReady(Context context, View root, Bundle args) {
        super.onViewReady(context, root, args);
        AppComponent component = AppComponentImpl.get(context);
        priceRepository = component.getSelectionSet();

        upgradePathLayout = root.findViewById(R.id.ups_upgrade_path);
        upgradePathLayout.setShipDatabase(component.getShipCollection());
        // Starts from an empty path; the arguments or the saved state fill it below.
        upgradePathLayout.clearItems(false);

        firstAddButton = root.findViewById(R.id.ups_upgrade_first_add);
        firstRemoveButton = root.findViewById(R.id.ups_upgrade_first_remove);
        lastAddButton = root.findViewById(R.id.ups_upgrade_last_add);
        lastRemoveButton = root.findViewById(R.id.ups_upgrade_last_remove);
        searchAlgorithmGroup = root.findViewById(R.id.ups_search_algorithm);
        pathAlgorithmGroup = root.findViewById(R.id.ups_path_algorithm);
        lengthAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, pathLengthOptions);
        lengthLayout = root.findViewById(R.id.ups_max_path_length_layout);
        maxLengthSpinner = root.findViewById(R.id.ups_max_path_length);
        maxLengthSpinner.setAdapter(lengthAdapter);
        countAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, pathCountOptions);
        countSpinner = root.findViewById(R.id.ups_max_paths_count);
        countSpinner.setAdapter(countAdapter);
        hangarsCheck = root.findViewById(R.id.ups_search_in_hangars);
        hangarsButton = root.findViewById(R.id.ups_hangars_button);
        marketCheck = root.findViewById(R.id.ups_search_in_market);
        sellersButton = root.findViewById(R.id.ups_sellers_button);
        alternativesCheck = root.findViewById(R.id.ups_search_alternatives);
        replaceCheck = root.findViewById(R.id.ups_search_replace);
        multiThreadCheck = root.findViewById(R.id.ups_multi_thread);
        startButton = root.findViewById(R.id.ups_start_search);
        // Stays disabled until updateControls sees a path of more than one ship.
        startButton.setEnabled(false);
        loadSavedButton = root.findViewById(R.id.ups_load_saved);

        // The layout's change callback drives updateControls; direction and item callbacks handle
        // taps inside the path.
        upgradePathLayout.setOnPathChangeListener(this);
        upgradePathLayout.setOnPathDirectionClickListener(this);
        upgradePathLayout.setOnPathItemClickListener(this);

        firstAddButton.setOnClickListener(this);
        firstRemoveButton.setOnClickListener(this);
        lastAddButton.setOnClickListener(this);
        lastRemoveButton.setOnClickListener(this);
        hangarsCheck.setOnCheckedChangeListener(this);
        hangarsButton.setOnClickListener(this);
        marketCheck.setOnCheckedChangeListener(this);
        sellersButton.setOnClickListener(this);
        replaceCheck.setOnCheckedChangeListener(this);
        startButton.setOnClickListener(this);
        loadSavedButton.setOnClickListener(this);

        // apply the arguments this screen was opened with
        SearchOptions options = AppConstants.CONFIG_INSTANCE;
        // Argument settings replace the defaults. A path from the arguments is put into the
        // layout, and the direction falls back to DIRECT when none is given.
        SearchParams params = SearchParams.fromBundle(getArguments());
        if (params != null) {
            options = params.applySettings(AppConstants.CONFIG_INSTANCE);
            UpgradePath path = params.getSearchUpgradePath();
            if (path != null) {
                upgradePathLayout.setUpgradePath(path, false);
            }
            upgradePathLayout.setSearchDirection(params
                    .getDirectionOrDefault(Direction.DIRECT));
        }

        // override with the saved state, if any
        if (args != null) {
            // Saved state is applied last, so a recreated screen shows the user's edits rather
            // than the original arguments. The builder starts from the options chosen so far, and
            // the bundle is loaded on top of them.
            upgradePathLayout.restoreState(args);
            try {
                SearchOptions.Builder builder = new SearchOptions.Builder(options);
                builder.loadFrom(new BundleWrapper(args));
                options = builder.build();
            } catch (FormatException e) {
                // A malformed bundle is only logged, and the options from the defaults or
                // arguments are used instead.
                Log.e(TAG, "Can't restore search settings: ", e);
            }
        }
        // Runs after all sources are merged; updateControls then sets the buttons for whatever
        // path is now in the layout.
        applySearchOptions(options);
        this.updateControls();
    }

    // save the upgrade path and the search settings
    @Override
    public boolean onSaveState(Bundle args) {
        super.onSaveState(args);
        // The path and the settings read from the controls are what onViewReady later reads back
        // through restoreState and SearchOptions.Builder.loadFrom.
        upgradePathLayout.saveState(args);
        SearchOptions options = readSettings();
        options.writeTo(new BundleWrapper(args));
        return true;
    }

    // cleanup the view used by this fragment
    @Override
    public void onClose() {
        // Clears each listener set in onViewReady. alternativesCheck and multiThreadCheck never
        // had one, because their values are only read in readSettings.
        upgradePathLayout.setOnPathChangeListener(null);
        upgradePathLayout.setOnPathDirectionClickListener(null);
        upgradePathLayout.setOnPathItemClickListener(null);

        firstAddButton.setOnClickListener(null);
        firstRemoveButton.setOnClickListener(null);
        lastAddButton.setOnClickListener(null);
        lastRemoveButton.setOnClickListener(null);
        hangarsCheck.setOnCheckedChangeListener(null);
        hangarsButton.setOnClickListener(null);
        marketCheck.setOnCheckedChangeListener(null);
        sellersButton.setOnClickListener(null);
        replaceCheck.setOnCheckedChangeListener(null);
        startButton.setOnClickListener(null);
        loadSavedButton.setOnClickListener(null);
        super.onClose();
    }

    // edit the upgrade path or open another screen, depending on the clicked button
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ups_upgrade_first_add:
                // The path is kept between 1 and 20 ships: adding works only below 20 and removing
                // only above 1. The new first entry starts with the current first ship's id.
                if (upgradePathLayout.getUpgradeShipCount() < 20) {
                    upgradePathLayout.prependShip(upgradePathLayout.getFirstUpgradeShipId(), true);
                }
                break;
            case R.id.ups_upgrade_first_remove:
                if (upgradePathLayout.getUpgradeShipCount() > 1) {
                    upgradePathLayout.removeFirstShip(true);
                }
                break;
            case R.id.ups_upgrade_last_add:
                if (upgradePathLayout.getUpgradeShipCount() < 20) {
                    upgradePathLayout.appendShip(upgradePathLayout.getLastUpgradeShipId(), true);
                }
                break;
            case R.id.ups_upgrade_last_remove:
                if (upgradePathLayout.getUpgradeShipCount() > 1) {
                    upgradePathLayout.removeLastShip(true);
                }
                break;
            case R.id.ups_hangars_button:
                AppNavigator.openHangarList(getContext());
                break;
            case R.id.ups_sellers_button:
                // The cast selects the String overload of openSellerList, with no seller given.
                AppNavigator.openSellerList(getContext(), (String) null);
                break;
            case R.id.ups_start_search:
                startSearch();
                break;
            case R.id.ups_load_saved:
                openSavedSettings();
                break;
        }
    }

    // enable or hide the controls that depend on the changed checkbox
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        switch (compoundButton.getId()) {
            case R.id.ups_search_replace:
                // Replace mode hides the length selector, as applySearchOptions does. readSettings
                // still reads and saves the spinner's value.
                lengthLayout.setVisibility(value? View.GONE : View.VISIBLE);
                break;
            case R.id.ups_search_in_hangars:
                // The hangar and seller list buttons can only be used while their search source is
                // checked.
                hangarsButton.setEnabled(value);
                break;
            case R.id.ups_search_in_market:
                sellersButton.setEnabled(value);
                break;
        }
    }

    // open ship info or remove the ship on item click
    @Override
    public void onPathItemClick(UpgradePathEditLayout layout, int shipIndex, View view) {
        switch (view.getId()) {
            case R.id.upgrade_ship_image:
                AppNavigator.openBasicShipInfo(getContext(), layout.getShipIdAt(shipIndex));
                break;
            case R.id.upgrade_ship_price:
                // Tapping a ship's price removes that ship, but never the only remaining one.
                if (upgradePathLayout.getUpgradeShipCount() > 1) {
                    layout.removeShipAt(shipIndex, true);
                }
                break;
        }
    }

    // rotate path direction on item click
    @Override
    public void onPathDirectionClick(UpgradePathEditLayout layout, int shipIndex) {
        // Each tap moves to the direction that Direction.next returns for the current one; the
        // tapped ship index is not used.
        layout.setSearchDirection(Direction.next(
                layout.getSearchDirection()));
    }

    // process upgrade path changes
    @Override
    public void onPathChanged(UpgradePathEditLayout layout) {
        // Edits from the buttons here and from the layout itself both come through this callback,
        // so the button states always follow the current count.
        this.updateControls();
    }

    /**
     * Reads the current controls on top of searchOptions. The hangar and seller sets are fetched
     * from the SelectionSet on every call, so changes made on the hangar or seller screens are
     * picked up by the next save or search.
     */
    private SearchOptions readSettings() {
        SearchOptions.Builder builder = new SearchOptions.Builder(searchOptions);

        SearchAlgorithm searchAlgorithm;
        // An unchecked group returns -1 and maps to ORDINAL, the same as the ordinal button.
        switch (searchAlgorithmGroup.getCheckedRadioButtonId()) {
            case R.id.ups_search_progressive:
                searchAlgorithm = SearchAlgorithm.PROGRESSIVE;
                break;
            default:
                searchAlgorithm = SearchAlgorithm.ORDINAL;
                break;
        }
        builder.setAlgorithm(searchAlgorithm);

        app.search.ranking.Direction pathAlgorithm;
        // Any id other than remaining price maps to Direction.ORDINAL, matching the fallback
        // in applySearchOptions.
        switch (pathAlgorithmGroup.getCheckedRadioButtonId()) {
            case R.id.ups_path_remaining_price:
                pathAlgorithm = app.search.ranking.Direction.REMAINING;
                break;
            default:
                pathAlgorithm = app.search.ranking.Direction.ORDINAL;
                break;
        }
        builder.setPathAlgorithm(pathAlgorithm);

        // Search parameters
        builder.setMaxSize((Integer) countSpinner.getSelectedItem());
        // Both spinners hold Integer items from the option arrays, so these casts match what the
        // adapters contain.
        builder.setMaxDepth((Integer) maxLengthSpinner.getSelectedItem());
        builder.setSearchInHangar(hangarsCheck.isChecked());
        builder.setExcludeHangarNames(priceRepository.getNotSearchableHangars());
        builder.setOwnHangarNames(priceRepository.getOwnHangars());
        builder.setSearchInMarket(marketCheck.isChecked());
        builder.setExcludeMarketSellers(priceRepository.getNotSearchableSellers());
        builder.setOwnSellerNames(priceRepository.getOwnSellers());
        builder.setSearchAlternatives(alternativesCheck.isChecked());
        builder.setSearchReplace(replaceCheck.isChecked());
        builder.setMultiThread(multiThreadCheck.isChecked());
        return builder.buildLenient();
    }

    /**
     * Stores options as the base for readSettings and mirrors every field into a control.
     * Algorithm values not listed fall back to the ordinal and total-price buttons, and spinner
     * values not among the choices fall back to position 0.
     */
    private void applySearchOptions(SearchOptions options) {
        searchOptions = options;

        int searchId;
        switch (options.searchAlgorithm) {
            case PROGRESSIVE:
                searchId = R.id.ups_search_progressive;
                break;
            case ORDINAL:
            default:
                searchId = R.id.ups_search_ordinal;
                break;
        }
        searchAlgorithmGroup.check(searchId);

        int costId = R.id.ups_path_total_price;
        switch (options.pathAlgorithm) {
            case REMAINING:
                costId = R.id.ups_path_remaining_price;
                break;
            case ORDINAL:
            default:
                costId = R.id.ups_path_total_price;
                break;
        }
        pathAlgorithmGroup.check(costId);

        // Path parameters
        if (options.searchReplace) {
            lengthLayout.setVisibility(View.GONE);
        } else {
            lengthLayout.setVisibility(View.VISIBLE);
            int pathLengthPosition = lengthAdapter.getPosition(options.maxDepth);
            if (pathLengthPosition != -1) {
                maxLengthSpinner.setSelection(pathLengthPosition);
            } else {
                maxLengthSpinner.setSelection(0);
            }
        }
        // The depth selection is set whether or not the selector is visible, so a hidden selector
        // still holds the stored depth for readSettings; for example, maxDepth 3 selects position
        // 2.
        int pathLengthPosition = lengthAdapter.getPosition(options.maxDepth);
        if (pathLengthPosition != -1) {
            maxLengthSpinner.setSelection(pathLengthPosition);
        } else {
            maxLengthSpinner.setSelection(0);
        }

        // For example, maxSize 20 is at position 3, while 50 is not listed and selects position 0,
        // which holds 1.
        int pathCountPosition = countAdapter.getPosition(options.maxSize);
        if (pathCountPosition != -1) {
            countSpinner.setSelection(pathCountPosition);
        } else {
            countSpinner.setSelection(0);
        }

        // The buttons are enabled here directly, because setChecked calls onCheckedChanged only
        // when the checked state actually changes.
        hangarsCheck.setChecked(options.searchInHangar);
        hangarsButton.setEnabled(options.searchInHangar);
        marketCheck.setChecked(options.searchInMarket);
        sellersButton.setEnabled(options.searchInMarket);
        alternativesCheck.setChecked(options.searchAlternatives);
        replaceCheck.setChecked(options.searchReplace);
        multiThreadCheck.setChecked(options.multiThread);
    }

    /**
     * For example, with 1 ship the add buttons show, the remove buttons hide and start is
     * disabled; with 20 ships the add buttons hide, the remove buttons show and start is enabled.
     * A search needs at least two ships.
     */
    private void updateControls() {
        int count = upgradePathLayout.getUpgradeShipCount();
        int addVisibility = count < 20 ? View.VISIBLE : View.GONE;
        int removeVisibility = count > 1 ? View.VISIBLE : View.GONE;
        startButton.setEnabled(count > 1 && count <= 20);
        firstAddButton.setVisibility(addVisibility);
        lastAddButton.setVisibility(addVisibility);
        firstRemoveButton.setVisibility(removeVisibility);
        lastRemoveButton.setVisibility(removeVisibility);
    }

    private void openSavedSettings() {
        // Hands the current settings, wrapped in a SellItemListParams.Builder, to the saved
        // upgrade paths screen.
        SellItemListParams.Builder builder = new SellItemListParams.Builder(readSettings());
        AppNavigator.openSavedUpgradePaths(getContext(), builder);
    }

    private void startSearch() {
        // Nothing opens when the layout returns no path. The search direction comes from the
        // layout, not the options, and is set on the params separately.
        UpgradePath path = upgradePathLayout.getUpgradePath();
        if (path != null) {
            SearchParams.Builder builder = new SearchParams.Builder(readSettings(), path);
            builder.setSearchDirection(upgradePathLayout.getSearchDirection());
            AppNavigator.openUpgradePaths(getContext(), builder);
        }
    }
}
