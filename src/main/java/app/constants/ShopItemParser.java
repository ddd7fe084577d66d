/*
 * Reads a JSON array of offers and returns an ItemsByOwner holding a single list of TradeItems
 * under the builder's owner. Each element's "type" selects one of four appliers (ccu, ccu-bb,
 * ship, ship-bb). Each applier rewrites every field of the one shared builder before build is
 * called, so no values leak from one element to the next. Buy-back entries read a numeric "value"
 * and get flag 1; regular entries parse a "$"-prefixed price string and get flag 0. In all four
 * cases the sell price and melt price are set to the same number.
 */
package app.constants;

import androidx.collection.ArraySet;
import app.model.ItemsByOwner;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;
import app.json.JsonArray;
import app.json.JsonObject;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ShopItemParser implements ItemParser {
    private static final String logTag = "a";
    private final TradeItem.TradeItemBuilder itemBuilder;
    private final Logger logger;

    public static final Character PRICE_PREFIX = '$';
    /**
     * English locale so that ',' is read as a grouping separator: "1,250" parses to 1250.0.
     */
    public static final NumberFormat PRICE_FORMAT = NumberFormat.getInstance(Locale.ENGLISH);

    public ShopItemParser(Logger logger, TradeItem.TradeItemBuilder itemBuilder) {
        this.logger = logger;
        this.itemBuilder = itemBuilder;
    }

    /**
     * Returns null rather than an empty set when the "id" array is missing or empty.
     */
    private static Set<Integer> parsePledgeIds(JsonArray pledges) {
        if ((pledges == null) || (pledges.length() == 0)) {
            return null;
        }
        Set<Integer> result = new ArraySet<>(pledges.length());
        for (int i = 0; i < pledges.length(); i++) {
            result.add(pledges.getInt(i));
        }
        return result;
    }

    /**
     * A buy-back ship has no upgrade source, and its price is read as a plain number rather than a
     * "$" string.
     */
    private void applyShipBuyback(JsonObject item) {
        itemBuilder.setType(ShipRole.SHIP);
        itemBuilder.setQuantity(item.optInt("count", 1));
        itemBuilder.setUpgradeFrom(null);
        itemBuilder.setName(item.getString("name").trim());
        itemBuilder.setIds(parsePledgeIds(item.optArray("id")));
        itemBuilder.setInsurance(parseInsurance(item.getString("insurance")));
        itemBuilder.setFlags(1);
        double price = item.getDouble("value");
        itemBuilder.setSellPrice(price);
        itemBuilder.setMeltPrice(price);
    }

    private void applyCcuBuyback(JsonObject item) {
        itemBuilder.setType(ShipRole.CCU);
        itemBuilder.setQuantity(item.optInt("count", 1));
        itemBuilder.setUpgradeFrom(item.getString("from").trim());
        itemBuilder.setName(item.getString("to").trim());
        itemBuilder.setIds(parsePledgeIds(item.optArray("id")));
        itemBuilder.setInsurance(0);
        itemBuilder.setFlags(1);
        double price = item.getDouble("value");
        itemBuilder.setSellPrice(price);
        itemBuilder.setMeltPrice(price);
    }

    /**
     * "LTI" maps to -1, a numeric string maps to its value, and anything else is logged and maps
     * to -2. The match is case-sensitive, so "lti" gives -2, while "120" gives 120.
     */
    private int parseInsurance(String insurance) {
        if (insurance.equals("LTI")) {
            return -1;
        } else {
            try {
                return Integer.parseInt(insurance);
            } catch (NumberFormatException e) {
                logger.log(LogLevel.WARNING, logTag, "Invalid ship insurance: " + insurance);
                return -2;
            }
        }
    }

    /**
     * A null "value" leaves the price at 0; otherwise the value goes through parsePrice, which
     * also returns 0 on bad input.
     */
    private void applyShip(JsonObject item) {
        itemBuilder.setType(ShipRole.SHIP);
        itemBuilder.setQuantity(item.optInt("count", 1));
        itemBuilder.setUpgradeFrom(item.getString("from").trim());
        itemBuilder.setName(item.getString("name").trim());
        itemBuilder.setIds(parsePledgeIds(item.optArray("id")));
        itemBuilder.setInsurance(parseInsurance(item.getString("insurance")));
        itemBuilder.setFlags(0);
        double price = 0;
        if (!item.isNull("value")) {
            price = parsePrice(item.getString("value"));
        }
        itemBuilder.setSellPrice(price);
        itemBuilder.setMeltPrice(price);
    }

    /**
     * Expects "$", then a number, then exactly one space and one more token. For example, "$1,250
     * USD" splits into ["1,250", "USD"] and returns 1250.0. "$1250" splits into a single part and
     * is logged and returns 0, as does any string without the leading "$". No failure throws;
     * every one returns 0.
     */
    private double parsePrice(String sellPrice) {
        String value = sellPrice.trim();
        if (value.isEmpty() || value.charAt(0) != PRICE_PREFIX) {
            logger.log(LogLevel.WARNING, logTag, "Invalid item price: " + value);
            return 0;
        }

        try {
            String valuePart = value.substring(1);
            String[] price = valuePart.split(" ");
            if (price.length != 2) {
                logger.log(LogLevel.WARNING, logTag, "Invalid item price: " + value);
                return 0;
            }
            return (PRICE_FORMAT.parse(price[0]).doubleValue());
        } catch (ParseException e) {
            logger.log(LogLevel.ERROR, logTag, "Failed parse item price: " + value, e);
        }
        return 0;
    }

    /**
     * For a CCU, "to" becomes the item name and "from" the upgrade source, and insurance is always
     * 0.
     */
    private void applyCcu(JsonObject item) {
        itemBuilder.setType(ShipRole.CCU);
        itemBuilder.setQuantity(item.optInt("count", 1));
        itemBuilder.setUpgradeFrom(item.getString("from").trim());
        itemBuilder.setName(item.getString("to").trim());
        itemBuilder.setIds(parsePledgeIds(item.optArray("id")));
        itemBuilder.setInsurance(0);
        itemBuilder.setFlags(0);
        double price = 0;
        if (!item.isNull("value")) {
            price = parsePrice(item.getString("value"));
        }
        itemBuilder.setSellPrice(price);
        itemBuilder.setMeltPrice(price);
    }

    @Override
    public Object parse(String itemsData) {
        JsonArray items = new JsonArray(itemsData);
        ItemsByOwner result = new ItemsByOwner(1);

        List<TradeItem> inventoryItems = new ArrayList<>(items.length());

        // An element whose build fails is logged and left out. The result still holds the owner's
        // entry, even when the list is empty.
        for (int i = 0; i < items.length(); i++) {
            JsonObject item = items.getObject(i);

            String itemType = item.getString("type");

            if ("ccu".equals(itemType)) {
                applyCcu(item);

            } else if ("ccu-bb".equals(itemType)) {
                applyCcuBuyback(item);
            } else if ("ship".equals(itemType)) {
                applyShip(item);

            } else if ("ship-bb".equals(itemType)) {
                applyShipBuyback(item);
            } else {
                logger.log(LogLevel.WARNING, logTag, "Unknown item type: " + itemType);
                continue;
            }

            try {
                inventoryItems.add(itemBuilder.build());
            } catch (FormatException e) {
                logger.log(LogLevel.WARNING, logTag, "Invalid upgrade data: " + item.toString(), e);
            }
        }
        // The owner key comes from the builder, so it is the owner the builder was created with,
        // whatever the elements contain.
        result.put(itemBuilder.getOwner(), inventoryItems);
        return result;
    }
}
