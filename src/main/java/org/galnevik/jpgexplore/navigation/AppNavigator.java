/*
 * Opens the app's screens. Each public method checks its Context, fills a filter or argument
 * builder, starts an activity by a custom action string and records a matching analytics event
 * through AnalyticsLogger. createIntent copies a NavEntry's arguments into the Intent extras and
 * applies its state as Intent flags, and launchActivity starts that Intent at once. Market screens
 * go through launchIfOnline, which launches directly when the HangarItemStore is loaded. Otherwise
 * it starts a load whose MarketStatusCallback shows a progress dialog, then launches, retries or
 * reports once the final result arrives. Ship detail screens catch FormatException from their
 * argument builders and only log it.
 */
package org.galnevik.jpgexplore.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import app.cache.store.HangarItemStore;
import app.model.LoadPolicy;
import app.model.Ship;
import app.model.TradeItem;
import app.util.FormatException;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.galnevik.jpgexplore.AppConstants;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.args.ManufacturerFilterArgs;
import org.galnevik.jpgexplore.args.ShipArgs;
import org.galnevik.jpgexplore.args.ShipIdListArgs;
import org.galnevik.jpgexplore.args.ShipModelArgs;
import org.galnevik.jpgexplore.args.FilterArgs.ChassisFilter;
import org.galnevik.jpgexplore.args.FilterArgs.DefaultFilter;
import org.galnevik.jpgexplore.args.FilterArgs.FilterBase;
import org.galnevik.jpgexplore.args.FilterArgs.ItemFilter;
import org.galnevik.jpgexplore.args.FilterArgs.LoanerShipFilter;
import org.galnevik.jpgexplore.args.FilterArgs.OpenFilter;
import org.galnevik.jpgexplore.args.FilterArgs.ProdStatusFilter;
import org.galnevik.jpgexplore.args.FilterArgs.SizeNameFilter;
import org.galnevik.jpgexplore.args.FilterArgs.SpecFilter;
import org.galnevik.jpgexplore.args.FilterArgs.TypeNameFilter;
import org.galnevik.jpgexplore.args.FilterArgs.UnrestrictedFilter;
import org.galnevik.jpgexplore.filter.BuyItemParams;
import org.galnevik.jpgexplore.filter.CountryFilter;
import org.galnevik.jpgexplore.filter.ItemSelectionFilter;
import org.galnevik.jpgexplore.filter.MessageParams;
import org.galnevik.jpgexplore.filter.SearchParams;
import org.galnevik.jpgexplore.filter.SellItemListParams;
import org.galnevik.jpgexplore.filter.SellItemParams;
import org.galnevik.jpgexplore.filter.SellerFilter;
import org.galnevik.jpgexplore.filter.ShipListItemParams;
import org.galnevik.jpgexplore.model.SelectionInfo;
import org.galnevik.jpgexplore.platform.IntentChooser;
import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.NavEntry;

/**
 * Holds only static members and is declared abstract, so it is not instantiated.
 */
public abstract class AppNavigator {
    private static final String TAG = "b";

    /**
     * Builds the same DefaultFilter ship-list intent that openShipList launches, but returns it
     * without starting it, so the caller decides how it is used.
     */
    public static Intent createShipListIntent() {
        DefaultFilter filterBase = new DefaultFilter();
        return createIntent("org.galnevik.jpgexplore.intent.SHOW_SHIP_LIST", filterBase.build());
    }

    /**
     * Every launch in this class passes through here. A state of 0 leaves the Intent's flags
     * untouched. Any other value replaces them wholesale through setFlags, which is how
     * openImportHangar gets its task flags.
     */
    private static Intent createIntent(String action, NavEntry params) {
        Intent intent = new Intent(action);
        intent.putExtras(params.getArguments());
        if(params.getState() != 0) {
            intent.setFlags(params.getState());
        }
        return intent;
    }

    /**
     * A null context makes this method a silent no-op, as it does for most open methods here.
     */
    public static void openShipList(Context context) {
        if (context != null) {
            DefaultFilter filterBase = new DefaultFilter();
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_LIST", filterBase.build());
        }
    }

    /**
     * A shipId of -1 is rejected along with a null context. A FormatException from the args
     * builder is caught before startActivity is reached, so neither the screen nor the analytics
     * event happens and only a warning is logged.
     */
    public static void openBasicShipInfo(Context context, int shipId) {
        if (context != null && shipId != -1) {
            try {
                ShipArgs.ShipArgsBuilder shipArgs = new ShipArgs.ShipArgsBuilder();
                shipArgs.setShipId(shipId);
                launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_BASIC_SHIP_INFO", shipArgs.build());
                // The event is logged only after startActivity returns, so a launch that throws
                // skips it.
                AnalyticsLogger.logEventWithParam(context, "open_ship_specs", "ship_id", String.valueOf(shipId));
            } catch (FormatException e) {
                Log.w(TAG, "Invalid basic ship info fragment params: ", e);
            }
        }
    }

    /**
     * The model source is passed with the id to addShipModel and is also reported, unchanged, as a
     * second event parameter.
     */
    public static void openShipPreview3D(Context context, int modelSource, int shipId) {
        if (context != null && shipId != -1) {
            try {
                ShipModelArgs.ShipModelArgsBuilder shipModelArgsBuilder = new ShipModelArgs.ShipModelArgsBuilder();
                shipModelArgsBuilder.addShipModel(shipId, modelSource);
                launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_3D_PREVIEW", shipModelArgsBuilder.build());
                AnalyticsLogger.logEventWithParams(context, "open_ship_3d_view", "ship_id", String.valueOf(shipId), "model_source", String.valueOf(modelSource));
            } catch (FormatException e) {
                Log.w(TAG, "Invalid ship 3d preview fragment params: ", e);
            }
        }
    }

    /**
     * sortByPrice is forwarded to the list filter but is not included in the analytics event.
     */
    public static void openManufacturerShips(Context context, int manufacturerId, boolean sortByPrice) {
        if (context != null && manufacturerId != -1) {
            try {
                ManufacturerFilterArgs.ManufacturerArgsBuilder filterArgs = new ManufacturerFilterArgs.ManufacturerArgsBuilder();
                filterArgs.setManufacturerId(manufacturerId);
                filterArgs.setSortByPrice(sortByPrice);
                launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_MANUFACTURER_SHIP_LIST", filterArgs.build());
                AnalyticsLogger.logEventWithParam(context, "open_ship_manufacturer", "manufacturer_id", String.valueOf(manufacturerId));
            } catch (FormatException e) {
                Log.w(TAG, "Invalid manufacturer fragment params: ", e);
            }
        }
    }

    /**
     * Unlike the id-based screens, this method does not check shipId for -1; the value is only
     * stored through setScrollShipId.
     */
    public static void openProductionStatusShips(Context context, Ship.ProductionStatus status, int shipId) {
        if (context != null) {
            ProdStatusFilter filterBase = new ProdStatusFilter();
            filterBase.setProdStatus(status);
            filterBase.setScrollShipId(shipId);
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_LIST", filterBase.build());
            AnalyticsLogger.logEvent2(context, "open_ships_prod_status");
        }
    }

    /**
     * The ship supplies both the chassis id for the filter and the scroll id, and both ids are
     * logged.
     */
    public static void openChassisShips(Context context, Ship ship) {
        if (context != null && ship != null) {
            ChassisFilter filterBase = new ChassisFilter();
            filterBase.setChassisId(ship.getChassisId());
            filterBase.setScrollShipId(ship.getId());
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_LIST", filterBase.build());
            AnalyticsLogger.logEventWithParams(context, "open_ships_chassis", "ship_id", String.valueOf(ship.getId()), "chassis_id", String.valueOf(ship.getChassisId()));
        }
    }

    /**
     * The hangar-list params depend on the trade item's type. SHIP and CCU each set a mode and the
     * destination ship id, and a CCU also sets its source ship. Any other type leaves mode and ids
     * unset, so only the count mode applies. The builder is filled before any null check, so
     * tradeItem is read even when context is null.
     */
    public static void openHangarSimilar(Context context, TradeItem tradeItem) {
        SellItemParams.Builder sellItemParamsBuilder = new SellItemParams.Builder();
        switch (tradeItem.getType()) {
            case SHIP:
                sellItemParamsBuilder.setMode(2);
                sellItemParamsBuilder.setDestShipId(tradeItem.getShipId());
                break;

            case CCU:
                sellItemParamsBuilder.setMode(1);
                sellItemParamsBuilder.setDestShipId(tradeItem.getShipId());
                sellItemParamsBuilder.setSourceShipId(tradeItem.getSourceShipId());
                break;
        }
        sellItemParamsBuilder.setSellItemCountMode(SellItemParams.SellItemCountMode.AVAILABLE);

        openHangarItems(context, sellItemParamsBuilder);
        // Checked again because openHangarItems returns silently on a null context, so no event is
        // logged when nothing was launched.
        if (context != null) {
            AnalyticsLogger.logEvent2(context, "open_hangar_similar");
        }
    }

    /**
     * Mode 0 is paired with the owner name, and the same name is sent as the event parameter.
     */
    public static void openHangarByName(Context context, String hangarName) {
        if(context != null) {
            SellItemParams.Builder sellItemParamsBuilder = new SellItemParams.Builder();
            sellItemParamsBuilder.setMode(0);
            sellItemParamsBuilder.setOwnerName(hangarName);
            sellItemParamsBuilder.setSellItemCountMode(SellItemParams.SellItemCountMode.AVAILABLE);

            openHangarItems(context, sellItemParamsBuilder);
            AnalyticsLogger.logEventWithParam(context, "open_hangar_name", "hangar_name", hangarName);
        }
    }

    /**
     * Wraps an ACTION_SEND intent in a system chooser with the given title, so the user picks the
     * receiving app each time. imageType sets the MIME type of the single stream.
     */
    public static void shareShip(Context context, String title, String subject, String body, Uri uri, String imageType) {
        if (context != null) {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType(imageType);
            shareIntent.putExtra("android.intent.extra.STREAM", uri);
            shareIntent.putExtra("android.intent.extra.SUBJECT", subject);
            shareIntent.putExtra("android.intent.extra.TEXT", body);
            context.startActivity(Intent.createChooser(shareIntent, title));
            AnalyticsLogger.logEventWithParam(context, "open_ship_share", "uri", uri.toString());
        }
    }

    /**
     * An empty URI list returns without showing a chooser or logging. The list goes out as a
     * parcelable ArrayList under EXTRA_STREAM, as ACTION_SEND_MULTIPLE expects, and only its size
     * is logged.
     */
    public static void shareShips(Context context, String title, String subject, String body, ArrayList<Uri> selectionUris, String imageType) {
        if (context != null && !selectionUris.isEmpty()) {
            Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
            shareIntent.setType(imageType);
            shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", selectionUris);
            shareIntent.putExtra("android.intent.extra.SUBJECT", subject);
            shareIntent.putExtra("android.intent.extra.TEXT", body);
            context.startActivity(Intent.createChooser(shareIntent, title));
            AnalyticsLogger.logEventWithParam(context, "open_ships_share", "quantity", String.valueOf(selectionUris.size()));
        }
    }

    /**
     * The URL is turned into a string and reparsed as a Uri for the VIEW intent. The app is chosen
     * through IntentChooser with the choose_view_app title.
     */
    public static void openShipWebPage(Context context, URL shipUrl) {
        if (context != null) {
            Intent browserIntent = new Intent("android.intent.action.VIEW");
            browserIntent.setData(Uri.parse(shipUrl.toString()));
            IntentChooser.startChooser(context, browserIntent, R.string.choose_view_app);
            AnalyticsLogger.logEventWithParam(context, "open_ship_web_pages", "uri", shipUrl.toString());
        }
    }

    /**
     * Mode 2 is paired with the id list. openBuyList does the null check, so the builder is filled
     * even for a null context, while shipIds.size() is read only when context is non-null.
     */
    public static void openMarketBuyShips(final Context context, ArrayList<Integer> shipIds) {
        ShipListItemParams.Builder builder = new ShipListItemParams.Builder(2);
        builder.setShipIdList(shipIds);
        openBuyList(context, builder);
        if (context != null) {
            AnalyticsLogger.logEventWithParam(context, "open_market_buy_ships", "quantity", String.valueOf(shipIds.size()));
        }
    }

    /**
     * Every market list screen goes through here, so each one waits for market data through
     * launchIfOnline.
     */
    public static void openBuyList(final Context context, ShipListItemParams.Builder builder) {
        if (context != null) {
            launchIfOnline(context, "org.galnevik.jpgexplore.intent.SHOW_BUY_LIST", builder.build());
        }
    }

    /**
     * Unlike openBuyList, this launches at once without waiting on market data and logs nothing;
     * callers log their own events.
     */
    public static void openHangarItems(Context context, SellItemParams.Builder builder) {
        if (context != null) {
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_HANGAR_ITEMS_LIST", builder.build());
        }
    }

    /**
     * The params are built first because setState acts on the built NavEntry. The flags are stored
     * before launching so that createIntent copies them onto the Intent.
     */
    public static void openImportHangar(Context context, MessageParams.Builder builder) {
        if (context != null) {
            NavEntry params = builder.build();
            // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
            params.setState(872415232);
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_IMPORT_HANGAR", params);
            AnalyticsLogger.logEvent2(context, "receive_import_hangar");
        }
    }

    public static void openSavedUpgradePaths(Context context, SellItemListParams.Builder builder) {
        if (context != null) {
            // searchInMarket decides whether the screen waits for market data; the action is the
            // same either way.
            if (builder.getSettings().searchInMarket) {
                launchIfOnline(context, "org.galnevik.jpgexplore.intent.SHOW_SAVED_UPGRADE_PATHS", builder.build());
            } else {
                launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SAVED_UPGRADE_PATHS", builder.build());
            }

            AnalyticsLogger.logEvent2(context, "open_upgrade_path_saved");
        }
    }

    /**
     * searchInMarket picks between waiting for market data and launching at once, as in
     * openSavedUpgradePaths.
     */
    public static void openUpgradePaths(Context context, SearchParams.Builder builder) {
        if (context != null) {
            if (builder.getSettings().searchInMarket) {
                launchIfOnline(context, "org.galnevik.jpgexplore.intent.SHOW_UPGRADE_PATHS", builder.build());
            } else {
                launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_UPGRADE_PATHS", builder.build());
            }

            AnalyticsLogger.logEvent2(context, "open_upgrade_path_search");
        }
    }

    /**
     * Launches directly rather than through launchIfOnline.
     */
    public static void openSellerItems(Context context, ItemSelectionFilter.Builder builder) {
        if (context != null) {
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SELLER_ITEMS_LIST", builder.build());
            AnalyticsLogger.logEvent2(context, "open_seller_items");
        }
    }

    /**
     * selectionInfo becomes the ItemFilter's contents. The event name is fixed and carries no
     * detail of the filter.
     */
    public static void openFilteredShips(Context context, SelectionInfo selectionInfo, int shipId) {
        if (context != null) {
            ItemFilter filterBase = new ItemFilter();
            filterBase.setFilter(selectionInfo);
            filterBase.setScrollShipId(shipId);
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_LIST", filterBase.build());
            AnalyticsLogger.logEvent2(context, "open_ships_web_filtered");
        }
    }

    /**
     * Takes an already built NavEntry, so the caller controls both its arguments and its state
     * flags.
     */
    public static void openUpgradeSearchSettings(Context context, NavEntry params) {
        if (context != null) {
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_UPGRADE_SEARCH_SETTINGS", params);
            AnalyticsLogger.logEvent2(context, "open_upgrade_path_settings");
        }
    }

    /**
     * Uses a mode 0 builder with nothing else set. The event is gated on context after openBuyList
     * has already ignored a null one.
     */
    public static void openMarket(Context context) {
        AppNavigator.openBuyList(context, new ShipListItemParams.Builder(0));
        if(context != null) {
            AnalyticsLogger.logEvent2(context, "open_market");
        }
    }

    /**
     * An OpenFilter with only the scroll id set.
     */
    public static void openFavoriteShips(Context context, int shipId) {
        if (context != null) {
            FilterBase filterBase = new OpenFilter();
            filterBase.setScrollShipId(shipId);
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_LIST", filterBase.build());
            AnalyticsLogger.logEvent2(context, "open_ships_favorite");
        }
    }

    /**
     * Only the spec id is logged; the scroll shipId is not.
     */
    public static void openShipsBySpec(Context context, int specId, int shipId) {
        if (context != null) {
            SpecFilter filterBase = new SpecFilter();
            filterBase.setSpecId(specId);
            filterBase.setScrollShipId(shipId);
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_LIST", filterBase.build());
            AnalyticsLogger.logEventWithParam(context, "open_ships_sorted_spec", "spec_id", String.valueOf(specId));
        }
    }

    /**
     * A ship without a size is ignored entirely, because the size is both the filter value and an
     * event parameter.
     */
    public static void openShipsWithSize(Context context, Ship ship) {
        if (context != null && ship != null && ship.getSize() != null) {
            SizeNameFilter filterBase = new SizeNameFilter();
            filterBase.setSizeName(ship.getSize());
            filterBase.setScrollShipId(ship.getId());
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_LIST", filterBase.build());
            AnalyticsLogger.logEventWithParams(context, "open_ships_with_size", "ship_id", String.valueOf(ship.getId()), "ship_size", ship.getSize());
        }
    }

    /**
     * tradeItem goes to the BuyItemParams builder as it is, and the screen waits for market data
     * before opening.
     */
    public static void openBuyItem(Context context, TradeItem tradeItem) {
        if(context != null) {
            launchIfOnline(context, "org.galnevik.jpgexplore.intent.SHOW_BUY_ITEM", new BuyItemParams.Builder(tradeItem).build());
            AnalyticsLogger.logEvent2(context, "open_market_buy_details");
        }
    }

    /**
     * A null country is passed to the builder as null but logged as an empty string, so the event
     * parameter is never null.
     */
    public static void openSellerList(Context context, String sellerCountry) {
        if(context != null) {
            CountryFilter.Builder builder = new CountryFilter.Builder();
            builder.setCountry(sellerCountry);
            launchIfOnline(context, "org.galnevik.jpgexplore.intent.SHOW_SELLER_LIST", builder.build());
            AnalyticsLogger.logEventWithParam(context, "open_market_seller_list", "country", sellerCountry == null ? "" : sellerCountry);
        }
    }

    /**
     * The whole id list goes to the compare screen and only its count is logged. A FormatException
     * from the builder skips both the launch and the event.
     */
    public static void openShipCompare(Context context, ArrayList<Integer> selectedItems) {
        if (context != null) {
            try {
                ShipIdListArgs.ShipIdListArgsBuilder shipIdListArgs = new ShipIdListArgs.ShipIdListArgsBuilder();
                shipIdListArgs.setShipIds(selectedItems);
                launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_SPEC_COMPARE", shipIdListArgs.build());
                AnalyticsLogger.logEventWithParam(context, "open_ships_compare", "quantity", String.valueOf(selectedItems.size()));
            } catch (FormatException e) {
                Log.w(TAG, "Invalid ship compare fragment params: ", e);
            }
        }
    }

    /**
     * Screens with no inputs get FragmentArgs.create() as their NavEntry.
     */
    public static void openHangarList(Context context) {
        if(context != null) {
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_HANGAR_LIST", FragmentArgs.create());
            AnalyticsLogger.logEvent2(context, "open_hangar_list");
        }
    }

    /**
     * Uses UnrestrictedFilter and sets only the scroll id.
     */
    public static void openSortedByPrice(Context context, int shipId) {
        if (context != null) {
            FilterBase filterBase = new UnrestrictedFilter();
            filterBase.setScrollShipId(shipId);
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_LIST", filterBase.build());
            AnalyticsLogger.logEvent2(context, "open_ships_sorted_price");
        }
    }

    /**
     * Both the ship id and the type name from the ship are used in the filter and logged.
     */
    public static void openShipsByType(Context context, Ship ship) {
        if (context != null && ship != null) {
            TypeNameFilter filterBase = new TypeNameFilter();
            filterBase.setTypeName(ship.getType());
            filterBase.setScrollShipId(ship.getId());
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_LIST", filterBase.build());
            AnalyticsLogger.logEventWithParams(context, "open_ships_with_type", "ship_id", String.valueOf(ship.getId()), "ship_type", ship.getType());
        }
    }

    /**
     * Shows a dialog through DialogFactory instead of starting an activity, then logs the event.
     */
    public static void openHangarPledges(Context context, TradeItem tradeItem) {
        if(context != null) {
            DialogFactory.showPledgeIdsDialog(context, tradeItem);
            AnalyticsLogger.logEvent2(context, "open_hangar_pledge_ids");
        }
    }

    /**
     * The seller name is set as the note on a mode 0 list. The null-context check happens inside
     * openBuyList.
     */
    public static void openSellerLots(Context context, String sellerName) {
        ShipListItemParams.Builder builder = new ShipListItemParams.Builder(0);
        builder.setNote(sellerName);
        AppNavigator.openBuyList(context, builder);
        if(context != null) {
            AnalyticsLogger.logEventWithParam(context, "open_market_seller_lots", "seller_name", sellerName);
        }
    }

    /**
     * Has no null check of its own; every caller in this class has already checked the context.
     */
    private static void launchActivity(Context context, String nav, NavEntry entry) {
        context.startActivity(createIntent(nav, entry));
    }

    /**
     * Takes a list of loaner ids. openLoanerShip takes a single id and logs the same event name.
     */
    public static void openLoanerShips(Context context, ArrayList<Integer> loanerIds) {
        if(context != null) {
            FilterBase filterBase = new LoanerShipFilter(loanerIds);
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_LIST", filterBase.build());
            AnalyticsLogger.logEvent2(context, "open_ships_loaner");
        }
    }

    public static void openImportData(Context context) {
        if(context != null) {
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_IMPORT_DATA", FragmentArgs.create());
            AnalyticsLogger.logEvent2(context, "open_import_data");
        }
    }

    /**
     * Uses the same guards and error handling as openBasicShipInfo, for the hardpoints screen.
     */
    public static void openShipHardpoints(Context context, int shipId) {
        if (context != null && shipId != -1) {
            try {
                ShipArgs.ShipArgsBuilder shipArgs = new ShipArgs.ShipArgsBuilder();
                shipArgs.setShipId(shipId);
                launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_HARDPOINTS", shipArgs.build());
                AnalyticsLogger.logEventWithParam(context, "open_ship_hardpoints", "ship_id", String.valueOf(shipId));
            } catch (FormatException e) {
                Log.w(TAG, "Invalid ship preview fragment params: ", e);
            }
        }
    }

    /**
     * Mirrors openHangarSimilar for the market. A SHIP lists only that ship's identifier under
     * mode 2. A CCU sets mode 1 with destination and source ids. Any other type leaves the
     * builder's defaults.
     */
    public static void openMarketSimilar(Context context, TradeItem tradeItem) {
        ShipListItemParams.Builder shipListItemParamsBuilder = new ShipListItemParams.Builder();
        switch (tradeItem.getType()) {
            case SHIP:
                shipListItemParamsBuilder.setMode(2);
                // Wrapped in a new ArrayList because setShipIdList takes an ArrayList and
                // singletonList returns an immutable list.
                shipListItemParamsBuilder.setShipIdList(new ArrayList<>(Collections.singletonList(tradeItem.getShipIdentifier())));
                break;

            case CCU:
                shipListItemParamsBuilder.setMode(1);
                shipListItemParamsBuilder.setDestShipId(tradeItem.getShipId());
                shipListItemParamsBuilder.setSourceShipId(tradeItem.getSourceShipId());
                break;
        }

        openBuyList(context, shipListItemParamsBuilder);
        if (context != null) {
            AnalyticsLogger.logEvent2(context, "open_market_similar");
        }
    }

    public static void openSellerProfile(Context context, String sellerName) {
        if(context != null) {
            // Waits for market data before showing the profile; the seller name is both the filter
            // value and the event value.
            launchIfOnline(context, "org.galnevik.jpgexplore.intent.SHOW_SELLER_PROFILE", new SellerFilter.Builder(sellerName).build());
            AnalyticsLogger.logEventWithParam(context, "open_market_seller_profile", "seller_name", sellerName);
        }
    }

    // Opens the screen once the market data is loaded, loading it first if needed.
    private static void launchIfOnline(Context context, String nav, NavEntry entry) {
        if (context != null) {
            // Whether the store reports itself loaded decides between launching now and loading
            // first.
            HangarItemStore itemStore = AppComponentImpl.get(context).getHangarItemStore();
            if (itemStore.isLoaded()) {
                launchActivity(context, nav, entry);
            } else {
                // Constructing the callback shows the loading dialog right away, so the dialog
                // exists before loadHangar can report back.
                MarketStatusCallback statusCallback =
                        new MarketStatusCallback(context, nav, entry);
                // When loadHangar returns false, the dialog is dismissed here and this call
                // launches nothing. On true, the callback's onItemLoaded later handles dismissal
                // and the launch.
                if (!itemStore.loadHangar(AppConstants.DEFAULT_VALUE, statusCallback)) {
                    statusCallback.dismissLoadingDialog();
                }
            }
        }
    }

    /**
     * Ties one market load to one pending launch. It owns the loading dialog, keeps the action and
     * params, and also serves as the click listener of the error dialog it shows on failure.
     */
    private static final class MarketStatusCallback
            implements HangarItemStore.ItemLoadCallback, DialogInterface.OnClickListener {
        /**
         * A weak reference, so a pending load does not keep the Context reachable. Once it is
         * cleared, results and clicks do nothing except dismissing the loading dialog.
         */
        private final WeakReference<Context> contextRef;
        /**
         * Shown in the constructor and dismissed through DialogFactory.dismissSafely.
         */
        private final android.app.AlertDialog loadingDialog;
        private final String action;
        private final NavEntry params;

        MarketStatusCallback(Context context, String action, NavEntry params) {
            contextRef = new WeakReference<>(context);
            loadingDialog = DialogFactory.showMessageDialog(context,
                    R.string.loading_market_status, false);
            this.action = action;
            this.params = params;
        }

        void dismissLoadingDialog() {
            DialogFactory.dismissSafely(loadingDialog);
        }

        @Override
        public void onItemLoaded(LoadPolicy policy, int result) {
            if (policy == LoadPolicy.FINAL) {
                handleMarketStatus(result == 0);
            } else if (policy == LoadPolicy.NETWORK) {
                handleNetworkStatus(result == 0);
            }
        }

        private void handleMarketStatus(boolean loadSuccess) {
            // The dialog is dismissed before the context check, so it closes even when the context
            // is gone.
            dismissLoadingDialog();

            Context ctx = contextRef.get();
            if (ctx != null) {
                if (loadSuccess) {
                    launchActivity(ctx, action, params);
                } else {
                    // All three buttons report to this object's onClick. Cancelling with back or
                    // an outside touch triggers no button and ends the flow.
                    new AlertDialog.Builder(ctx)
                            .setCancelable(true)
                            .setMessage(R.string.error_market_status)
                            .setPositiveButton(R.string.retry_explore, this)
                            .setNegativeButton(R.string.ignore_explore, this)
                            .setNeutralButton(R.string.button_cancel, this)
                            .show();
                }
            }
        }

        /**
         * A failed network stage only shows a toast, and no toast appears when the display
         * settings are locked. The FINAL result still decides the launch.
         */
        private void handleNetworkStatus(boolean loadSuccess) {
            if (!loadSuccess) {
                Context ctx = contextRef.get();
                if (ctx != null && !AppComponentImpl.get(ctx).getDisplaySettings().locked) {
                    Toast.makeText(ctx, R.string.network_load_failed_try_cache, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Context ctx = contextRef.get();
            if (ctx != null) {
                switch (which) {
                    // Neutral does nothing beyond the dialog closing itself.
                    case DialogInterface.BUTTON_NEUTRAL:
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Clear the cache, then retry
                        AppComponentImpl.get(ctx).getSelectionSet().clearMarketSellers();
                    // Negative also reaches this case, because there is no break after it. Each
                    // retry goes back through launchIfOnline, which creates a new callback and a
                    // new loading dialog.
                    case DialogInterface.BUTTON_POSITIVE:
                        launchIfOnline(ctx, action, params);
                        break;
                }
            }
        }
    }

    /**
     * Mode 3 with the selected ids. The builder is filled even when context is null, since
     * openBuyList does the check.
     */
    public static void openMarketUpgradeFrom(Context context, ArrayList<Integer> selectedItems) {
        ShipListItemParams.Builder shipListItemParamsBuilder = new ShipListItemParams.Builder(3);
        shipListItemParamsBuilder.setShipIdList(selectedItems);
        openBuyList(context, shipListItemParamsBuilder);
        if(context != null) {
            AnalyticsLogger.logEventWithParam(context, "open_market_upgrade_from", "quantity", String.valueOf(selectedItems.size()));
        }
    }

    public static void openSheetSyncReport(Context context) {
        if(context != null) {
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHEET_SYNC_ISSUES_REPORT", FragmentArgs.create());
            AnalyticsLogger.logEvent2(context, "show_seller_sync_report");
        }
    }

    /**
     * Uses the same guards and error handling as openBasicShipInfo, for the preview screen.
     */
    public static void openShipPreview(Context context, int shipId) {
        if (context != null && shipId != -1) {
            try {
                ShipArgs.ShipArgsBuilder shipArgsBuilder = new ShipArgs.ShipArgsBuilder();
                shipArgsBuilder.setShipId(shipId);
                launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_PREVIEW", shipArgsBuilder.build());
                AnalyticsLogger.logEventWithParam(context, "open_ship_preview", "ship_id", String.valueOf(shipId));
            } catch (FormatException e) {
                Log.w(TAG, "Invalid ship preview fragment params: ", e);
            }
        }
    }

    /**
     * The mode 4 counterpart of openMarketUpgradeFrom, logging the selection count.
     */
    public static void openMarketUpgradeTo(Context context, ArrayList<Integer> selectedItems) {
        ShipListItemParams.Builder shipListItemParamsBuilder = new ShipListItemParams.Builder(4);
        shipListItemParamsBuilder.setShipIdList(selectedItems);
        openBuyList(context, shipListItemParamsBuilder);
        if(context != null) {
            AnalyticsLogger.logEventWithParam(context, "open_market_upgrade_to", "quantity", String.valueOf(selectedItems.size()));
        }
    }

    /**
     * Opens settings without logging an event.
     */
    public static void openSettings(Context context) {
        if(context != null) {
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SETTINGS", FragmentArgs.create());
        }
    }

    /**
     * The single-id form of openLoanerShips, logging the same event name.
     */
    public static void openLoanerShip(Context context, int loanerId) {
        if(context != null) {
            FilterBase filterBase = new LoanerShipFilter(loanerId);
            launchActivity(context, "org.galnevik.jpgexplore.intent.SHOW_SHIP_LIST", filterBase.build());
            AnalyticsLogger.logEvent2(context, "open_ships_loaner");
        }
    }
}
