/*
 * Turns trade items into a JSON array of report objects, one for each ship or upgrade item; items
 * of any other type are logged and left out. Ship and upgrade entries follow the same rules for
 * count, ids and value and differ only in their name fields and insurance.
 */
package app.report;

import app.constants.ShopItemParser;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.CollectionUtils;
import app.util.LogLevel;
import app.util.Logger;
import app.json.JsonArray;
import app.json.JsonObject;

import java.util.List;
import java.util.Set;

public final class ReportBuilder {
    private static final String TAG = "b";
    private final Logger logger;

    public ReportBuilder(Logger logger) {
        this.logger = logger;
    }

    private static JsonArray toJsonArray(Set<Integer> ids) {
        JsonArray array = new JsonArray();
        for (Integer id : ids) {
            array.put(id);
        }
        return array;
    }

    /**
     * Without an upgrade source, "from" repeats the item name. The count is written only when it
     * is not 1, and ids only when there are some.
     */
    private JsonObject buildShipReport(TradeItem item) {
        JsonObject report = new JsonObject();
        report.put("type", item.hasFlagBitOne() ? "ship-bb" : "ship");
        report.put("from", item.getUpgradeFrom() != null ? item.getUpgradeFrom() : item.getItemName());
        report.put("name", item.getItemName());
        if (item.getQuantity() != 1) {
            report.put("count", item.getQuantity());
        }
        Set<Integer> ids = item.getIds();
        if (!CollectionUtils.isEmpty(ids)) {
            report.put("id", toJsonArray(ids));
        }
        report.put("insurance", formatCount(item.getInsurance()));
        // With flag bit one, the raw number is written even when it is zero; otherwise a formatted
        // string is written, and only for a non-zero price.
        if (item.hasFlagBitOne()) {
            report.put("value", item.getSellPrice());
        } else if (item.getSellPrice() != 0) {
            report.put("value", formatPrice(item.getSellPrice()));
        }
        return report;
    }

    private static String formatPrice(double price) {
        return ShopItemParser.PRICE_PREFIX + ShopItemParser.PRICE_FORMAT.format(price) + " USD";
    }

    // -1 stands for lifetime insurance
    private static String formatCount(int count) {
      if (count == -1) {
          return "LTI";
      }
      return String.valueOf(count);
    }

    /**
     * Same as buildShipReport but with "from" and "to" names and no insurance field.
     */
    private JsonObject buildCcuReport(TradeItem item) {
        JsonObject report = new JsonObject();
        report.put("type", item.hasFlagBitOne() ? "ccu-bb" : "ccu");
        report.put("from", item.getUpgradeFrom());
        report.put("to", item.getName());

        if (item.getQuantity() != 1) {
            report.put("count", item.getQuantity());
        }
        Set<Integer> ids = item.getIds();
        if (!CollectionUtils.isEmpty(ids)) {
            report.put("id", toJsonArray(ids));
        }
        if (item.hasFlagBitOne()) {
            report.put("value", item.getSellPrice());
        } else if (item.getSellPrice() != 0) {
            report.put("value", formatPrice(item.getSellPrice()));
        }
        return report;
    }

    /**
     * A null type makes the switch throw NullPointerException; the default branch's continue skips
     * adding anything for that item.
     */
    public JsonArray buildReport(List<TradeItem> items) {
        JsonArray array = new JsonArray();
        for (TradeItem item : items) {
            JsonObject report;
            ShipRole type = item.getType();
            switch (type) {
                case SHIP:
                    report = buildShipReport(item);
                    break;
                case CCU:
                    report = buildCcuReport(item);
                    break;
                default:
                    logger.log(LogLevel.WARNING, TAG, "Unknown item type: " + type);
                    continue;
            }
            array.put(report);
        }
        return array;
    }
}
