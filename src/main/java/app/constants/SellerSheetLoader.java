/*
 * Turns fetched sheet ranges into seller inventories. loadSellers walks each range and uses its
 * sheet name as the seller name, keeping only names in the known set. A one-row sheet whose first
 * cell reads as an image URL is taken as that seller's profile; any other sheet is decoded into
 * items through ItemRowCodec. Profiles and item lists collect in two maps keyed by seller name,
 * and these are joined with any upgrade sources only after every range has been read.
 */
package app.constants;

import app.model.Inventory;
import app.model.NameValue;
import app.model.Seller;
import app.model.TradeItem;
import app.search.UpgradeSource;
import app.util.CellValueParser;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;

import com.google.api.services.sheets.v4.model.ValueRange;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses seller sheets from Google Spreadsheets to {@link Inventory} model.
 */
public final class SellerSheetLoader {
    private static final String logTag = "d";

    private final Set<String> sellerNames;
    private final List<ValueRange> ranges;
    private final Logger logger;
    private final ItemRowCodec rowCodec;

    /**
     * Loaded seller profiles by Seller Name.
     */
    private final Map<String, Seller> profiles;
    /**
     * Decoded items for each seller whose sheet was not taken as a profile.
     */
    private final Map<String, List<TradeItem>> itemsBySeller;
    private final CellValueParser valueFormatter;


    public SellerSheetLoader(Logger logger, Set<String> sellerNames, List<ValueRange> ranges) {
        this.logger = logger;
        this.valueFormatter = new CellValueParser(logger, logTag);

        this.sellerNames = sellerNames;
        this.ranges = ranges;
        this.profiles = new HashMap<>(sellerNames.size());
        this.itemsBySeller = new HashMap<>(sellerNames.size());
        this.rowCodec = new ItemRowCodec(logger);
    }

    /**
     * Returns true when the rows were used as a profile, even if building the profile failed. That
     * way a profile row is never decoded as items. A one-row sheet whose first cell is not an
     * image URL returns false and is treated as an item sheet. Column 1 holds the country, column
     * 2 the payment systems, and columns 3 onward hold contacts, with unparseable contacts
     * skipped.
     */
    private boolean loadSellerProfile(String sellerName, List<List<Object>> rows) {
        if (rows.size() != 1) {
            // This is item sheet
            return false;
        }
        List<Object> headerRow = rows.get(0);
        URL avatarUrl = valueFormatter.toImageUrl(CellValueParser.valueAt(headerRow, 0));
        if (avatarUrl == null) {
            return false;
        }

        Seller.SellerBuilder profileBuilder = new Seller.SellerBuilder(logger);
        profileBuilder.setName(sellerName);
        profileBuilder.setAvatarUrl(avatarUrl);

        profileBuilder.setCountry(valueFormatter.toTrimmedString(CellValueParser.valueAt(headerRow, 1)));
        profileBuilder.setPaymentSystems(valueFormatter.toTrimmedString(CellValueParser.valueAt(headerRow, 2)));

        for (int col = 3; col < headerRow.size(); col++) {
            NameValue contact =
                    valueFormatter.toLabeledValue(CellValueParser.valueAt(headerRow, col));
            if (contact != null) {
                profileBuilder.addContact(contact);
            }
        }
        // A build failure is only logged, so this seller ends up with no profile and no inventory.
        try {
            this.profiles.put(sellerName, profileBuilder.build());
        } catch (FormatException e) {
            logger.log(LogLevel.WARNING, logTag, "Ignored ship seller profile: " + sellerName, e);
        }
        return true;
    }

    private void loadSellerItems(String sellerName, List<List<Object>> rows) {
        // A null or empty range leaves the seller with neither a profile nor items.
        if (rows == null || rows.isEmpty()) {
            logger.log(LogLevel.WARNING, logTag, "No data in range for seller with name: " + sellerName);
            return;
        }
        if (!loadSellerProfile(sellerName, rows)) {
            this.itemsBySeller.put(sellerName, rowCodec.decodeSellerItems(sellerName, rows));
        }
    }

    /**
     * Load sellers inventories.
     *
     * @param upgradeSources upgrade sources by seller name, may be {@code null}
     * @return inventories of the sellers with a loaded profile
     * @throws IOException if upgrades can't be loaded
     */
    public Collection<Inventory> loadSellers(Map<String, UpgradeSource> upgradeSources)
            throws IOException {
        for (ValueRange range: this.ranges) {
            String fullRange = range.getRange();
            if (fullRange != null) {
                String sellerName = CellValueParser.sheetNameOf(fullRange);
                // A range whose sheet name cannot be extracted gives a null name and is logged as
                // an unknown seller.
                if (sellerName != null && sellerNames.contains(sellerName)) {
                    this.loadSellerItems(sellerName, range.getValues());
                } else {
                    logger.log(LogLevel.WARNING, logTag, "Unknown seller with name: " + sellerName);
                }
            } else {
                logger.log(LogLevel.WARNING, logTag, "Found null range name");
            }
        }

        // Only sellers with a loaded profile produce an Inventory; an item sheet without a
        // matching profile is dropped. A seller with a profile but no item sheet appears only if
        // an upgrade source exists for it. A profile with neither items nor upgrades yields no
        // inventory.
        Collection<Inventory> result = new ArrayList<>(profiles.size());
        for (Seller profile: profiles.values()) {
            String sellerName = profile.getName();
            UpgradeSource upgrades = null;
            if (upgradeSources != null) {
                upgrades = upgradeSources.get(sellerName);
            }
            List<TradeItem> fullInventory = itemsBySeller.get(sellerName);
            if (fullInventory != null) {
                if (upgrades != null) {
                    // The upgrades are appended to the list stored in itemsBySeller itself. An
                    // IOException from loadUpgrades propagates and aborts the whole call.
                    fullInventory.addAll(upgrades.loadUpgrades());
                }
                Inventory inventory = new Inventory(profile, fullInventory);
                result.add(inventory);
            } else {
                if (upgrades != null) {
                    Inventory inventory = new Inventory(profile, upgrades.loadUpgrades());
                    result.add(inventory);
                }
            }
        }
        return result;
    }
}
