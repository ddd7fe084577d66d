/*
 * Converts between TradeItem objects and spreadsheet rows of 9 cells, or 10 when the extra
 * pledge-id column is enabled. decodeItem fills a shared builder from the cells in a fixed column
 * order, and encodeItem writes an item back in that same order. decodeSellerItems runs decodeItem
 * over a whole sheet. The includeExtraColumn flag picks the row template and decides whether
 * column 9 is read or written, so it has to be set before any rows are processed.
 */
package app.constants;

import app.model.ItemSource;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.CellValueParser;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;
import app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ItemRowCodec {
    private static final String logTag = "c";
    /**
     * Templates of 9 and 10 empty strings. encodeItem copies one so that any column it does not
     * set stays an empty string.
     */
    public static final List<Object> EMPTY_ROW_SHORT = new ArrayList<>(9);
    public static final List<Object> EMPTY_ROW_LONG = new ArrayList<>(10);

    static {
        for (int i = 0; i < 9; i++) {
            EMPTY_ROW_SHORT.add("");
        }
        for (int i = 0; i < 10; i++) {
            EMPTY_ROW_LONG.add("");
        }
    }

    private final Logger logger;
    private final CellValueParser valueFormatter;


    /**
     * Is extra ID column expected?
     */
    private boolean includeExtraColumn;

    public ItemRowCodec(Logger logger) {
        this.logger = logger;
        this.valueFormatter = new CellValueParser(logger, logTag);
    }

    /**
     * Returns null when the name cell is blank, and callers treat that as an empty row. The
     * template builder is reused across rows, so each of the first nine columns is rewritten on
     * every call. The second argument of each numeric parse is passed as the default value. Pledge
     * ids are set only when the extra column is on.
     */
    public TradeItem decodeItem(TradeItem.TradeItemBuilder template, List<Object> row)
            throws FormatException {
        String itemName =
            valueFormatter.toTrimmedString(CellValueParser.valueAt(row, 0));
        if (StringUtil.isNullOrEmpty(itemName)) {
            return null;
        }
        template.setName(itemName);
        template.setType(valueFormatter.toType(CellValueParser.valueAt(row, 1)));
        template.setUpgradeFrom(valueFormatter.toTrimmedString(CellValueParser.valueAt(row, 2)));
        template.setInsurance(valueFormatter.toIntOrLti(CellValueParser.valueAt(row, 3), -2));
        template.setMeltPrice(valueFormatter.toDouble(CellValueParser.valueAt(row, 4), -1.0));
        template.setSellPrice(valueFormatter.toDouble(CellValueParser.valueAt(row, 5), -1.0));
        template.setQuantity(valueFormatter.toInt(CellValueParser.valueAt(row, 6), -1));
        template.setRemarkRu(valueFormatter.toTrimmedString(CellValueParser.valueAt(row, 7)));
        template.setRemarkEn(valueFormatter.toTrimmedString(CellValueParser.valueAt(row, 8)));
        if (includeExtraColumn) {
            template.setIds(valueFormatter.toPledgeIds(CellValueParser.valueAt(row, 9)));
        }
        return template.build();
    }

    public List<Object> encodeItem(TradeItem item) {
        // Copying the template gives the row its full length up front; on a bare ArrayList the set
        // calls below would throw IndexOutOfBoundsException.
        List<Object> row = new ArrayList<>(includeExtraColumn ? EMPTY_ROW_LONG : EMPTY_ROW_SHORT);
        row.set(0, item.getItemName());
        row.set(1, valueFormatter.typeToString(item.getType()));
        if (!StringUtil.isNullOrEmpty(item.getUpgradeFrom())) {
            row.set(2, item.getUpgradeFrom());
        }

        // Insurance is written only for ships; every other type leaves column 3 empty.
        if (item.getType() == ShipRole.SHIP) {
            row.set(3, valueFormatter.toCellValue(item.getInsurance()));
        }

        if (item.hasMeltPrice()) {
            row.set(4, item.getMeltPrice());
        }

        // The sell price is always written, unlike the optional columns around it.
        row.set(5, item.getSellPrice());
        if (item.hasQuantity()) {
            row.set(6, item.getQuantity());
        }

        if (!StringUtil.isNullOrEmpty(item.getRemarkRu())) {
            row.set(7, item.getRemarkRu());
        }

        if (!StringUtil.isNullOrEmpty(item.getRemarkEn())) {
            row.set(8, item.getRemarkEn());
        }

        if (includeExtraColumn) {
            row.set(9, valueFormatter.pledgeIdsToString(item.getIds()));
        }
        return row;
    }

    /**
     * A row with a blank name or a quantity of exactly 0 is dropped. A row that fails to parse is
     * logged and skipped, so the remaining rows still load. The log shows template.getName(),
     * which holds the failing row's name because setName runs before the other cells are parsed.
     */
    public List<TradeItem> decodeSellerItems(String sellerName, List<List<Object>> rows) {
        TradeItem.TradeItemBuilder template = new TradeItem.TradeItemBuilder(
                ItemSource.GREY_MARKET, sellerName);
        List<TradeItem> result = new ArrayList<>(rows.size());

        for (List<Object> row: rows) {
            try {
                // Build item
                TradeItem item = this.decodeItem(template, row);
                if (item != null && item.getQuantity() != 0) {
                    result.add(item);
                }
            } catch (FormatException e) {
                logger.log(LogLevel.WARNING, logTag, "Ignored seller ship: " + sellerName + " -> " +
                        template.getName(), e);
            }
        }
        return result;
    }

    /**
     * Setup codec behaviour.
     *
     * @param includeExtraColumn if TRUE then 10 elements in row, otherwise - 9
     */
    public void setIncludeExtraColumn(boolean includeExtraColumn) {
        this.includeExtraColumn = includeExtraColumn;
    }
}
