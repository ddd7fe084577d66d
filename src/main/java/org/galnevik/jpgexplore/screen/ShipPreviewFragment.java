/*
 * Shows one ship's details and links from them to related screens. onViewReady takes the shared
 * stores from the app component, finds and blanks the views, registers this fragment as their
 * click listener, then bindShip fills them from the ship whose id is in the arguments and creates
 * an image preloader for it. Tapping the preview image starts that preloader, and its onPreloaded
 * callback turns the reported source maps into a single-choice dialog whose picks go to
 * ItemClickListener. onClose removes the click listeners, clears and cancels the preloader and
 * cancels the dialog.
 */
package org.galnevik.jpgexplore.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.cache.store.HangarItemStore;
import app.cache.store.ShipCollection;
import app.model.DisplaySettings;
import app.model.Ship;
import app.model.TradeItem;
import app.loader.ApiUrlBuilder;
import app.util.Logger;
import app.util.StringUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.platform.UiHelper;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.args.ShipArgs;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.navigation.ImagePreloader;
import org.galnevik.jpgexplore.ui.AsyncImageView;

public final class ShipPreviewFragment
        extends HelpTipFragment
        implements View.OnClickListener, ImagePreloader.PreloadCallback {
    public static final FragmentFactory FACTORY = new DetailFactory();
    /**
     * Logger from the app component; openRsiPage hands it to ApiUrlBuilder.
     */
    private Logger config;
    /**
     * Its locked flag decides which sources onPreloaded offers in the dialog.
     */
    private DisplaySettings options;
    private ShipCollection shipRepository;
    private HangarItemStore shipData;
    private AsyncImageView manufacturerImage;
    private TextView nameText;
    private TextView focusText;
    private TextView prodStateText;
    private TextView prodNoteText;
    private TextView priceText;
    private AsyncImageView previewImage;
    private TextView descriptionText;
    private Button rsiPageButton;
    private Button loanerButton;
    private Button buyButton;
    private Button upgradeButton;
    private Button upgradeToButton;
    /**
     * Stays null when the arguments are missing or the store has no ship for the id; most click
     * cases check it before navigating.
     */
    private Ship ship;
    /**
     * Created only in bindShip once a ship is found, so while it is null a tap on the preview
     * image does nothing.
     */
    private ImagePreloader previewLoader;
    /**
     * Kept so onClose can cancel a dialog that is still showing.
     */
    private AlertDialog sourceDialog;

    /**
     * Builds the ship's web address from its URL path; nothing opens when the ship is null or the
     * builder returns no URL.
     */
    private void openRsiPage(Context context, Ship ship) {
        if (ship != null) {
            final ApiUrlBuilder builder = new ApiUrlBuilder(config);
            builder.setPath(ship.getUrlPath());

            final URL url = builder.build();

            if (url != null) {
                AppNavigator.openShipWebPage(context, url);
            }
        }
    }

    /**
     * Looks the ship id from the arguments up in the ship store; when no ship matches, every view
     * keeps the blank state that onViewReady gave it.
     */
    private void bindShip(Context context, ShipArgs args) {
        final int shipId = args.getShipId();

        ship = shipRepository.getShip(shipId);

        if (ship != null) {
            manufacturerImage.setImageUrl(ship.getManufacturer().getIconUrl());

            // Manufacturer code and display name joined by one space, formatted with the default
            // locale.
            nameText.setText(String.format(
                Locale.getDefault(),
                "%s %s",
                ship.getManufacturer().getCode(),
                ship.getDisplayName()
            ));

            focusText.setText(ship.getFocus());
            prodNoteText.setText(ship.getProdNote());
            prodStateText.setText(UiHelper.statusName(getResources(), ship.getProdStatus()));
            previewImage.setImageUrl(ship.getImageUrl());
            descriptionText.setText(ship.getDisplayDescription());

            // A null price leaves the "-" placeholder that onViewReady put in priceText.
            final Double price = shipRepository.getPriceAt(shipId);

            if (price != null) {
                priceText.setText(StringUtil.formatDollars(price));
            }

            // The preloader is tied to this ship id but does not load anything until the preview
            // image is clicked.
            previewLoader = new ImagePreloader(AppComponentImpl.get(context), shipId);
            previewLoader.setCallback(this);

            // Only flight-ready ships hide the loaner button; every other production status shows
            // it.
            final boolean readyToFly = (ship.getProdStatus() == Ship.ProductionStatus.FLIGHT_READY);

            loanerButton.setVisibility(readyToFly ? View.GONE : View.VISIBLE);

            // buy
            List<TradeItem> allItems = shipData.getIndex().itemsForId(shipId);

            if (allItems == null || allItems.isEmpty()) {
                buyButton.setText(R.string.buy_ship);
            } else {
                buyButton.setText(getString(R.string.buy_ship_count, allItems.size()));
            }

            // upgrade
            int count = shipData.getIndex().sizeOf(shipId);

            if (count <= 0) {
                upgradeButton.setText(R.string.upgrade_ship);
            } else {
                upgradeButton.setText(getString(R.string.upgrade_ship_count, count));
            }

            // The same variable is reused for the second count from the index, which labels the
            // upgrade-to button the same way.
            count = shipData.getIndex().countIn(shipId);

            if (count <= 0) {
                upgradeToButton.setText(R.string.upgrade_to_ship);
            } else {
                upgradeToButton.setText(getString(R.string.upgrade_to_ship_count, count));
            }
        }
    }

    /**
     * Offers only URLs that have an index and a negative size value, labelled by host authority
     * alone. Both lists grow in step, so dialog position i maps to indexList.get(i), and their
     * order follows the map's iteration order.
     */
    private void collectUncachedSources(Map<URL, Long> preloadMap,
                                        Map<URL, Integer> urlIndexMap,
                                        List<Integer> indexList,
                                        List<String> nameList) {
        for (Map.Entry<URL, Long> entry : preloadMap.entrySet()) {
            final Integer index = urlIndexMap.get(entry.getKey());

            if (index != null && entry.getValue() < 0L) {
                indexList.add(index);
                nameList.add(entry.getKey().getAuthority());
            }
        }
    }

    /**
     * Lists every indexed URL of the size map first, then every indexed URL of the count map,
     * adding to both lists in step. A positive size is shown in megabytes, e.g. 3145728 / 1024 /
     * 1024 gives "host (3.00 MB)"; zero or negative shows the authority alone, and count-map
     * entries get "(?)".
     */
    private void collectSourceOptions(Map<URL, Long> previewMapForSize,
                                      Map<URL, Integer> previewMapForCount,
                                      Map<URL, Integer> urlIndexMap,
                                      List<Integer> indexList,
                                      List<String> nameList) {
        for (Map.Entry<URL, Long> entry : previewMapForSize.entrySet()) {
            final Integer index = urlIndexMap.get(entry.getKey());

            if (index != null) {
                indexList.add(index);

                if (entry.getValue() > 0L) {
                    final float downloaded = (float)entry.getValue() / 1024F / 1024F;
                    final String source = String.format(
                        Locale.getDefault(),
                        "%s (%.2f MB)",
                        entry.getKey().getAuthority(),
                        downloaded
                    );

                    nameList.add(source);
                } else {
                    nameList.add(entry.getKey().getAuthority());
                }
            }
        }

        for (Map.Entry<URL, Integer> entry : previewMapForCount.entrySet()) {
            final Integer index = urlIndexMap.get(entry.getKey());

            if (index != null) {
                indexList.add(index);
                nameList.add(String.format(Locale.getDefault(), "%s (?)", entry.getKey().getAuthority()));
            }
        }
    }

    @Override
    public void onViewReady(Context context, View view, Bundle savedState) {
        super.onViewReady(context, view, savedState);

        final AppComponent component = AppComponentImpl.get(context);

        config = component.getLogger();
        options = component.getDisplaySettings();
        shipRepository = component.getShipCollection();
        shipData = component.getHangarItemStore();

        manufacturerImage = view.findViewById(R.id.ship_manufacturer_image);
        manufacturerImage.setPlaceholderIcon(R.drawable.icon_manufacturer);
        manufacturerImage.setImageUrl(null);

        nameText = view.findViewById(R.id.ship_name);
        nameText.setText(null);

        focusText = view.findViewById(R.id.ship_focus);
        focusText.setText(null);

        prodStateText = view.findViewById(R.id.ship_prod_state);
        prodStateText.setText(null);

        prodNoteText = view.findViewById(R.id.ship_prod_note);
        prodNoteText.setText(null);

        priceText = view.findViewById(R.id.ship_price_large);
        // Dash placeholder that remains when the store has no price for the ship.
        priceText.setText("-");

        previewImage = view.findViewById(R.id.ship_preview_image);
        previewImage.setPlaceholderIcon(R.drawable.icon_ship);
        previewImage.setImageUrl(null);

        descriptionText = view.findViewById(R.id.ship_description);
        descriptionText.setText(null);
        // Lets the description scroll inside its own TextView.
        descriptionText.setMovementMethod(new ScrollingMovementMethod());

        rsiPageButton = view.findViewById(R.id.ship_rsi_page);

        loanerButton = view.findViewById(R.id.loaner_ships);
        loanerButton.setVisibility(View.GONE);

        buyButton = view.findViewById(R.id.buy_ship);
        upgradeButton = view.findViewById(R.id.upgrade_ship);
        upgradeToButton = view.findViewById(R.id.upgrade_to_ship);

        // The fragment is the single click listener for all of these views; onClick tells them
        // apart by view id.
        manufacturerImage.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        prodStateText.setOnClickListener(this);
        rsiPageButton.setOnClickListener(this);
        loanerButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        upgradeToButton.setOnClickListener(this);

        // Without arguments no ship is bound and the screen stays blank.
        final ShipArgs args = ShipArgs.fromBundle(getArguments());

        if (args != null) {
            bindShip(context, args);
        }
    }

    @Override
    public void onPreloaded(Map<URL, Long> uriMapForSize,
                            Map<URL, Integer> uriMapForCount,
                            int failCount,
                            Map<URL, Integer> urlIndexMap) {
        final List<Integer> indexList = new ArrayList<>(2);
        final List<String> nameList = new ArrayList<>(2);

        if (options.locked) {
            collectUncachedSources(uriMapForSize, urlIndexMap, indexList, nameList);
        } else {
            collectSourceOptions(uriMapForSize, uriMapForCount, urlIndexMap, indexList, nameList);
        }

        // Dialog positions match indexList positions, which is how a picked row is mapped back to
        // its index.
        final String[] sourceList = nameList.toArray(new String[0]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setIcon(R.drawable.icon_3d);
        // With no indexed source the title says so, and the dialog is still shown, with an empty
        // list.
        builder.setTitle(indexList.isEmpty() ? R.string.no_model_source : R.string.select_model_source);
        // Position 0 is pre-checked in the single-choice list.
        builder.setSingleChoiceItems(
            sourceList,
            0,
            new ItemClickListener(this, indexList, failCount)
        );

        sourceDialog = builder.show();
    }

    @Override
    public void onClose() {
        manufacturerImage.setOnClickListener(null);
        previewImage.setOnClickListener(null);
        prodStateText.setOnClickListener(null);
        rsiPageButton.setOnClickListener(null);
        loanerButton.setOnClickListener(null);
        buyButton.setOnClickListener(null);
        upgradeButton.setOnClickListener(null);
        upgradeToButton.setOnClickListener(null);

        if (previewLoader != null) {
            // The callback is cleared before cancelling so onPreloaded is no longer registered
            // with this loader.
            previewLoader.setCallback(null);
            previewLoader.cancel();
            previewLoader = null;
        }

        if (sourceDialog != null) {
            sourceDialog.cancel();
            sourceDialog = null;
        }

        super.onClose();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buy_ship:
                if (ship != null) {
                    AppNavigator.openMarketBuyShips(getContext(),
                        new ArrayList<>(Collections.singletonList(ship.getId())));
                }

                break;
            case R.id.loaner_ships:
                if (ship != null) {
                    AppNavigator.openLoanerShip(getContext(), ship.getId());
                }

                break;
            case R.id.ship_manufacturer_image:
                AppNavigator.openManufacturerShips(getContext(),
                    Ship.manufacturerIdOf(ship), false);

                break;
            // Starts the preload; results come back through onPreloaded.
            case R.id.ship_preview_image:
                if (previewLoader != null) {
                    previewLoader.start();
                }

                break;
            case R.id.ship_prod_state:
                if (ship != null) {
                    AppNavigator.openProductionStatusShips(getContext(),
                        ship.getProdStatus(), ship.getId());
                }

                break;
            case R.id.ship_rsi_page:
                openRsiPage(getContext(), ship);

                break;
            case R.id.upgrade_ship:
                if (ship != null) {
                    AppNavigator.openMarketUpgradeFrom(getContext(),
                        new ArrayList<>(Collections.singletonList(ship.getId())));
                }

                break;
            case R.id.upgrade_to_ship:
                if (ship != null) {
                    AppNavigator.openMarketUpgradeTo(getContext(),
                        new ArrayList<>(Collections.singletonList(ship.getId())));
                }

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.ship_preview_fragment, container, false);
    }
}
