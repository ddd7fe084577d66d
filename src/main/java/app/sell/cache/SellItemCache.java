package app.sell.cache;

import app.cache.index.NameIndex;
import app.constants.ItemRowCodec;
import app.hangar.names.ShipNameUtils;
import app.model.ItemSource;
import app.model.Loadout;
import app.model.LogEntry;
import app.model.TradeItem;
import app.util.CompareUtil;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;
import app.util.SetUtil;

import com.google.api.services.sheets.v4.model.ValueRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one seller sheet. items and rows are parallel by row offset, and each pledge id maps to a
 * single row. Only rows in changedRows are written by toValueRange.
 */
public final class SellItemCache {
    private final static String logTag = "b";

    /**
     * Every item is related to source sheet row.
     */
    private final List<TradeItem> items = new ArrayList<>();

    /**
     * Row indexes that can be reused for new items
     */
    private final Set<Integer> freeRows = new HashSet<>();

    private final Set<Integer> changedRows = new HashSet<>();

    /**
     * Map Pledge Id to row index
     */
    private final Map<Integer, Integer> pledgeRowIndex = new HashMap<>();

    /**
     * Source user data
     */
    private final List<List<Object>> rows;

    private final Logger logger;
    private final ItemRowCodec itemCodec;
    private final String sellerName;
    private final NameIndex context;


    private final Loadout.LoadoutBuilder reporter;

    /**
     * Has no cells, unlike ItemRowCodec.EMPTY_ROW_LONG, which holds ten blank strings.
     */
    private static final List<Object> emptyRow = new ArrayList<>(0);


    public SellItemCache(Logger logger, NameIndex context, String sellerName,
                         ValueRange sellerRange, Loadout.LoadoutBuilder reporter) {
        this.logger = logger;
        this.context = context;
        this.sellerName = sellerName;
        this.rows = sellerRange.getValues() != null ? sellerRange.getValues() : new ArrayList<>();
        this.itemCodec = new ItemRowCodec(logger);
        itemCodec.setIncludeExtraColumn(true);
        this.reporter = reporter;
    }

    /**
     * Index pledge ids of the pledge.
     *
     * @param item item to add
     * @param rowOffset  row offset to be indexed
     * @return {@code false} if a duplicate pledge id was found, otherwise {@code true}
     */
    private boolean indexPledges(TradeItem item, int rowOffset) {
        Set<Integer> pledgeIds = item.getIds();
        if (pledgeIds == null || pledgeIds.isEmpty()) {
            reporter.addComponent(LogEntry.info("Missing pledge id", rowOffset));
            logger.log(LogLevel.WARNING, logTag, "Item with missing pledge id at row offset: " + rowOffset);
            return true;
        }
        // Add IDS to index
        boolean unique = true;
        for (Integer pledgeId: pledgeIds) {
            Integer prevRow = pledgeRowIndex.put(pledgeId, rowOffset);
            if (prevRow != null) {
                // The id stays with the earlier row.
                pledgeRowIndex.put(pledgeId, prevRow);
                reporter.addComponent(LogEntry.warning("Ignore sell item. Duplicate pledge id: " + pledgeId, rowOffset));
                logger.log(LogLevel.WARNING, logTag, "Duplicate sell item pledge id: " + pledgeId + " at row offsets: " +
                        rowOffset + ", " + prevRow);
                unique = false;
            }
        }
        return unique;
    }

    /**
     * Removes only entries that still point at rowOffset, so ids owned by other rows stay indexed.
     */
    private void unindexRow(TradeItem item, int rowOffset) {
        Set<Integer> pledgeIds = item.getIds();
        if (pledgeIds != null) {
            for (Integer pledgeId: pledgeIds) {
                Integer prevRow = pledgeRowIndex.get(pledgeId);
                if (prevRow != null && prevRow == rowOffset) {
                    pledgeRowIndex.remove(pledgeId);
                }
            }
        }
    }

    /**
     * Reuse a free row or append an empty one for a new item.
     *
     * @return index of the row
     */
    private int allocateRow() {
        // Reuses any free row, in HashSet order. Appending keeps items and rows the same length.
        if (!freeRows.isEmpty()) {
            // Find free row
            Iterator<Integer> it = freeRows.iterator();
            int row = it.next();
            it.remove();
            return row;
        }

        int rowOffset = rows.size();
        items.add(null);
        // addItem replaces this shared placeholder right away with a newly encoded row.
        rows.add(ItemRowCodec.EMPTY_ROW_LONG);
        return rowOffset;
    }

    /**
     * Add {@link TradeItem} to database and index pledge ids.
     *
     * @param newItem {@link TradeItem} to add
     * @return Allocated row offset
     */
    public int addItem(TradeItem newItem) {
        int rowOffset = allocateRow();
        // The row is stored whatever indexPledges returns.
        this.indexPledges(newItem, rowOffset);
        items.set(rowOffset, newItem);
        rows.set(rowOffset, itemCodec.encodeItem(newItem));
        changedRows.add(rowOffset);
        return rowOffset;
    }

    public TradeItem getItem(int row) {
        return items.get(row);
    }

    public ValueRange toValueRange() {
        // Returns null when nothing changed. Otherwise it overwrites unchanged rows in place, so
        // call it only after all edits.
        if (changedRows.isEmpty()) {
            return null;
        }
        // Unchanged rows are sent as empty rows
        for (int i = 0; i < rows.size(); i++) {
            if (!changedRows.contains(i)) {
                rows.set(i, emptyRow);
            }
        }

        ValueRange updateRange = new ValueRange();
        updateRange.setValues(rows);
        updateRange.setMajorDimension("ROWS");
        return updateRange;
    }


    /**
     * Select ids not yet indexed.
     *
     * @param ids pledge ids of any items
     */
    public Set<Integer> filterIndexedPledges(Set<Integer> ids) {
        Set<Integer> unindexed = SetUtil.difference(ids, pledgeRowIndex.keySet());
        return unindexed;
    }

    /**
     * Write new values for item from sell items sheet.
     *
     * @param pos Sell row index in {@link #items}
     * @param newItem New values
     */
    public void replaceItem(int pos, TradeItem newItem) {
        // The row is encoded and marked changed only when an earlier item existed and is a
        // different object. Filling a null slot stores the item without encoding, indexing or
        // marking it.
        TradeItem oldItem = items.set(pos, newItem);
        if ((oldItem != null) && (oldItem != newItem)) {
            this.rows.set(pos, itemCodec.encodeItem(newItem));
            // reindex pledges if ids changed
            if (!CompareUtil.equalsNullSafe(newItem.getIds(), oldItem.getIds())) {
                // Remove old pledges
                this.unindexRow(oldItem, pos);
                this.indexPledges(newItem, pos);
            }
            this.changedRows.add(pos);
        }
    }

    public int itemCount() {
        return this.items.size();
    }

    public Integer findRowForPledge(int pledgeId) {
        return pledgeRowIndex.get(pledgeId);
    }

    /**
     * Builds items so that each index equals the sheet row offset. Rows with a blank name become
     * free rows. Invalid and duplicate rows stay null but are not free, so they are never reused.
     */
    public void loadRows() {
        TradeItem.TradeItemBuilder template = new TradeItem.TradeItemBuilder(ItemSource.SELLER_ITEMS, sellerName);
        int rowOffset = 0;
        for (List<Object> row: rows) {
            try {
                TradeItem item = itemCodec.decodeItem(template, row);
                if (item != null) {

                    ShipNameUtils.requireShipNames(item, context);

                    if (indexPledges(item, rowOffset)) {
                        // items.size() equals rowOffset here, so this appends.
                        items.add(rowOffset, item);
                    } else {
                        // Dealing with duplicated pledge id
                        unindexRow(item, rowOffset);
                        items.add(null);
                    }
                } else {
                    items.add(null);
                    freeRows.add(rowOffset);
                }
            } catch (FormatException e) {
                items.add(null);
                reporter.addComponent(LogEntry.warningWithCause("Ignore invalid sell item", rowOffset, e));
                logger.log(LogLevel.WARNING, logTag, "Ignored seller item: " + sellerName + " -> " + template.getName(), e);
            }
            rowOffset++;
        }
    }

    /**
     * Blanks all ten cells, unindexes the ids and frees the row for reuse. Does nothing for an
     * empty row.
     */
    public void removeItem(int sellItemId) {
        TradeItem item = items.set(sellItemId, null);
        if (item != null) {
            this.rows.set(sellItemId, ItemRowCodec.EMPTY_ROW_LONG);
            this.unindexRow(item, sellItemId);
            freeRows.add(sellItemId);
            changedRows.add(sellItemId);
        }
    }
}
