/*
 * Reconciles pending sell-item records from the ItemIndex2 provider with the rows held in a
 * SellItemCache, then rebuilds SellItems from the cache. buildMergedItems works in two passes. In
 * the first, each record is routed by its flags to strip, add, update or link rows, and pledgeRows
 * records which record id now owns which row. In the second, every row is topped up with pledge
 * ids not yet indexed, rows still short of ids are reported, and each row holding ids becomes a
 * SellItem. The cache is changed in place throughout, and pledgeRows is never cleared.
 */
package app.sell.cache;

import androidx.collection.ArraySet;

import app.cache.index.ItemIndex2;
import app.model.ItemIdProvider;
import app.model.Loadout;
import app.model.LogEntry;
import app.model.SellItem;
import app.model.TradeItem;
import app.util.CollectionUtils;
import app.util.CompareUtil;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;
import app.util.SetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PledgeMerger {
    private static final String logTag = "a";

    private final SellItemCache sellItems;
    private final ItemIndex2 pledgeProvider;
    private final ItemIdProvider keyFactory;
    private final Loadout.LoadoutBuilder reporter;
    private final Logger logger;

    /**
     * Map from item row index to the {@link SellItem#getId() id} of the sell item placed at that row.
     */
    private final Map<Integer, Integer> pledgeRows = new HashMap<>();

    public PledgeMerger(Logger logger, SellItemCache sellItems, ItemIndex2 pledgeProvider,
                        ItemIdProvider keyFactory, Loadout.LoadoutBuilder reporter) {
        this.logger = logger;
        this.sellItems = sellItems;
        this.pledgeProvider = pledgeProvider;
        this.keyFactory = keyFactory;
        this.reporter = reporter;
    }

    /**
     * Quantity minus the number of ids held: quantity 5 with 3 ids gives 2. An item without a
     * quantity gives 0, and the result is negative when there are more ids than the quantity.
     */
    private int missingPledgeCount(TradeItem item) {
        return item.hasQuantity() ? item.getQuantity() - CollectionUtils.sizeOf(item.getIds()) : 0;
    }

    /**
     * Modified ids replace the item's ids and set its quantity to their count, so {7, 8, 9} gives
     * quantity 3. A modified price replaces the sell price. Returns null when the build fails, and
     * the caller then skips the update.
     */
    private TradeItem mergeItem(TradeItem item, SellItem sellItem) {
        TradeItem.TradeItemBuilder result = new TradeItem.TradeItemBuilder(item);
        Set<Integer> modifiedPledgeIds = sellItem.getModifiedPledgeIds();
        if (modifiedPledgeIds != null) {
            result.setIds(modifiedPledgeIds);
            result.setQuantity(modifiedPledgeIds.size());
        }
        Double newPrice = sellItem.getModifiedSellPrice();
        if (newPrice != null) {
            result.setSellPrice(newPrice);
        }
        try {
            return result.build();
        } catch (FormatException e) {
            logger.log(LogLevel.WARNING, logTag, "Failed merge some items: ", e);
            return null;
        }
    }

    /**
     * Takes the union of the old and new ids. With mergeQuantity, the quantity is only ever
     * lowered: quantity 5 with a union of size 3 becomes 3, and an empty union becomes 0.
     * buildMergedItems passes false, so the quantity stays as it was. Returns the rebuilt item, or
     * the unchanged input if the build fails.
     */
    private TradeItem addPledgeIds(TradeItem item, Set<Integer> newIds,
                              int sellItemId, boolean mergeQuantity) {
        TradeItem.TradeItemBuilder result = new TradeItem.TradeItemBuilder(item);
        Set<Integer> updatedPledgeIds = SetUtil.union(item.getIds(), newIds);
        result.setIds(updatedPledgeIds);
        if (mergeQuantity) {
            // Keep the quantity within the number of known pledge ids
            if (CollectionUtils.isEmpty(updatedPledgeIds)) {
                result.setQuantity(0);
            } else if (item.hasQuantity() && item.getQuantity() > updatedPledgeIds.size()) {
                result.setQuantity(updatedPledgeIds.size());
            }
        }
        try {
            item = result.build();
            sellItems.replaceItem(sellItemId, item);
        } catch (FormatException e) {
            logger.log(LogLevel.WARNING, logTag, "Failed add pledge id to item: ", e);
        }
        return item;
    }

    /**
     * Looks up the row of each id and accepts a row only when its id set equals the whole set. For
     * {1, 2}, a row holding {1, 2, 3} is not a match.
     */
    private Integer findPledgeIndex(Set<Integer> ids) {
        for (Integer pledgeId: ids) {
            Integer index = sellItems.findRowForPledge(pledgeId);
            if (index != null) {
                TradeItem item = sellItems.getItem(index);
                if (item != null && CompareUtil.equalsNullSafe(ids, item.getIds())) {
                    return index;
                }
            }
        }
        return null;
    }

    /**
     * Find {@link TradeItem#getIds sell item} with the same ids.
     *
     * @param fastIds  rows of sell items
     * @param ids ids of the base item
     * @return row of the matching sell item if found, otherwise {@code null}
     */
    private Integer findMatchingPledge(Set<Integer> fastIds, Set<Integer> ids) {
        // The values in fastIds are row indexes and are passed straight to getItem.
        for (Integer pledgeId: fastIds) {
            TradeItem item = sellItems.getItem(pledgeId);
            if (item != null && CompareUtil.equalsNullSafe(ids, item.getIds())) {
                return pledgeId;
            }
        }
        return null;
    }

    /**
     * Ids present in the modified set but not in the base set are first stripped from whichever
     * rows hold them now. Only then is the merged item written, so its reindexing does not meet
     * those ids as duplicates held by other rows.
     */
    private void updateItem(int sellItemId, SellItem sellItem) {
        TradeItem item = sellItems.getItem(sellItemId);
        if (item != null) {
            TradeItem merged = this.mergeItem(item, sellItem);
            if (merged != null) {
                releaseItemPledges(sellItem);

                pledgeRows.put(sellItemId, sellItem.getId());

                sellItems.replaceItem(sellItemId, merged);
            }
        }
    }

    /**
     * The ids are stripped from existing rows before addItem indexes them on a new row. A base
     * item with null ids is not placed at all.
     */
    private void placeNewItem(SellItem sellItem) {
        Set<Integer> ids = sellItem.getBaseItem().getIds();
        if (ids != null) {
            removePledgeRows(ids);

            final int itemId = sellItems.addItem(sellItem.getBaseItem());
            pledgeRows.put(itemId, sellItem.getId());
        }
    }

    /**
     * If every id of the row is in pledgeIds, the row is removed and its index is freed. Otherwise
     * the row keeps the remaining ids and its quantity is lowered to their count. For example, a
     * row {1, 2, 3} with quantity 3, stripped of {2}, becomes {1, 3} with quantity 2.
     */
    private void stripPledgeIds(Set<Integer> pledgeIds, int sellItemId) {
        TradeItem item = sellItems.getItem(sellItemId);
        if (item != null && item.getIds() != null) {
            if (pledgeIds.containsAll(item.getIds())) {
                sellItems.removeItem(sellItemId);
            } else {
                TradeItem.TradeItemBuilder result = new TradeItem.TradeItemBuilder(item);
                final Set<Integer> remaining = SetUtil.difference(item.getIds(), pledgeIds);
                result.setIds(remaining);
                if (CollectionUtils.isEmpty(remaining)) {
                    result.setQuantity(0);
                } else if (item.hasQuantity() && item.getQuantity() > remaining.size()) {
                    // Keep the quantity within the number of remaining pledge ids
                    result.setQuantity(remaining.size());
                }
                try {
                    sellItems.replaceItem(sellItemId, result.build());
                } catch (FormatException e) {
                    logger.log(LogLevel.WARNING, logTag, "Failed remove pledge id from item: ", e);
                }
            }
        }
    }

    private void handleUnmatched(Set<Integer> fastSellRows, SellItem sellItem) {
        // Unmatched changes are left as they are
    }

    /**
     * Without a quantity, the item gets every unindexed id the key factory yields for it. With a
     * quantity, it gets at most quantity minus held ids: quantity 4 with 1 id takes up to 3.
     * Returns null when no ids are needed.
     */
    private Set<Integer> availablePledgeIds(TradeItem item) {
        if (!item.hasQuantity()) {
            return sellItems.filterIndexedPledges(keyFactory.getIds(item));
        } else {
            // qty - issuedQty
            int availableCnt = item.getQuantity() - CollectionUtils.sizeOf(item.getIds());
            if (availableCnt > 0) {
                Set<Integer> allIds = sellItems.filterIndexedPledges(keyFactory.getIds(item));
                if (allIds != null) {
                    return SetUtil.firstN(allIds, availableCnt);
                }
            }
        }
        return null;
    }

    /**
     * Maps ids to the distinct rows holding them. Returns null, not an empty set, when no id is
     * indexed.
     */
    private Set<Integer> toSellRows(Set<Integer> ownerKeys) {
        Set<Integer> result = null;
        for (Integer pledgeId: ownerKeys) {
            Integer row = sellItems.findRowForPledge(pledgeId);
            if (row != null) {
                if (result == null) {
                    result = new ArraySet<>();
                }
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Match changed item.
     *
     * @param ownerSet {@link SellItem}
     */
    private void matchItem(SellItem ownerSet) {
        // Nothing changes when no row holds any of the ids. Only a row with exactly the same id
        // set receives the update.
        Set<Integer> ownerKeys = ownerSet.getBaseItem().getIds();
        if (!CollectionUtils.isEmpty(ownerKeys)) {
            // Rows of sell items holding these ids
            Set<Integer> fastSellRows = toSellRows(ownerKeys);
            if (!CollectionUtils.isEmpty(fastSellRows)) {
                Integer targetId = findMatchingPledge(fastSellRows, ownerKeys);
                if (targetId != null) {
                    updateItem(targetId, ownerSet);
                } else {
                    handleUnmatched(fastSellRows, ownerSet);
                }
            }
        }
    }

    private void removeItemRows(SellItem sellItem) {
        Set<Integer> ownerKeys = sellItem.getBaseItem().getIds();
        if (ownerKeys != null) {
            removePledgeRows(ownerKeys);
        }
    }

    /**
     * Each row holding any of these ids is stripped of the whole set.
     */
    private void removePledgeRows(Set<Integer> ownerKeys) {
        for (Integer pledgeId: ownerKeys) {
            Integer row = sellItems.findRowForPledge(pledgeId);
            if (row != null) {
                stripPledgeIds(ownerKeys, row);
            }
        }
    }

    /**
     * An unchanged record is linked only to a row with the identical id set, so that row keeps the
     * record's id.
     */
    private void matchExistingItem(SellItem sellItem) {
        Set<Integer> ids = sellItem.getBaseItem().getIds();
        if (!CollectionUtils.isEmpty(ids)) {
            Integer row = findPledgeIndex(ids);
            if (row != null) {
                pledgeRows.put(row, sellItem.getId());
            }
        }
    }

    private void releaseItemPledges(SellItem sellItem) {
        Set<Integer> pledgeIds = sellItem.getModifiedPledgeIds();
        if (pledgeIds != null) {
            Set<Integer> oldIds = sellItem.getBaseItem().getIds();
            if (oldIds != null) {
                Set<Integer> removed = SetUtil.difference(pledgeIds, oldIds);
                if (removed != null) {
                    removePledgeRows(removed);
                }
            }
        }
    }

    /**
     * Merge sell item updates into the sell item rows.
     *
     * @return merged sell items
     */
    public List<SellItem> buildMergedItems() {
        for (SellItem item: pledgeProvider.values()) {
            // The first matching flag wins, so a removed item is never placed or matched.
            if (item.isRemoved()) {
                // Removed: its ids leave the sheet rows
                removeItemRows(item);
            } else
            if (item.isPledgeMode()) {
                // Pledge mode: add as a new item
                placeNewItem(item);
            } else
            if (item.hasChanges()) {
                // Changes
                matchItem(item);
            } else {
                matchExistingItem(item);
            }
        }

        // This pass covers every row, including rows added or freed in the first pass. Rows left
        // without ids are not returned.
        List<SellItem> result = new ArrayList<>(sellItems.itemCount());
        for (int row = 0; row < sellItems.itemCount(); row++) {
            TradeItem item = sellItems.getItem(row);
            if (item != null) {
                Set<Integer> freeIds = availablePledgeIds(item);
                if (!CollectionUtils.isEmpty(freeIds)) {
                    item = addPledgeIds(item, freeIds, row, false);
                }
                int missingCnt = missingPledgeCount(item);
                // Only a positive shortfall is reported, tagged with the row index.
                if (missingCnt > 0) {
                    reporter.addComponent(LogEntry.info("Item require more pledge id: " + missingCnt, row));
                }
                if (!CollectionUtils.isEmpty(item.getIds())) {
                    // A row not linked to any record gets a fresh id from the provider.
                    Integer id = pledgeRows.get(row);
                    if (id == null) {
                        id = pledgeProvider.allocateId();
                    }
                    result.add(new SellItem.SellItemBuilder(item, id, false).build());
                }
            }
        }

        return result;
    }
}
