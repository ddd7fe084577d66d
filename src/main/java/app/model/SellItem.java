/*
 * Models one item listed for sale as a TradeItem base plus a store id and a bit set of change
 * flags. PLEDGE_FLAG picks one of two edit paths. In pledge mode, price and pledge edits rebuild
 * the base TradeItem. Otherwise, edits are kept as overrides (modifiedPledgeIds,
 * modifiedSellPrice) beside an unchanged base, with PLEDGE_LIST_FLAG or PRICE_LIST_FLAG set while
 * an override differs from the base. The getters report the override when present and the base
 * value otherwise. writeTo and SellItemParser share one bundle layout.
 */
package app.model;

import androidx.collection.ArraySet;
import app.util.CollectionUtils;
import app.util.CompareUtil;
import app.util.FormatException;
import app.util.IntArrays;
import app.util.LogLevel;
import app.util.Logger;
import app.util.SetUtil;
import app.storage.bundle.Bundle2;

import java.util.Collections;
import java.util.Set;

public final class SellItem implements NodeSerializable {
    /**
     * Starts with PLEDGE_FLAG alone or with no flags. setChangeFlags replaces the whole set,
     * pledge bit included.
     */
    public static final class SellItemBuilder {
        private final int id;
        private final TradeItem baseItem;
        private int changeFlags;
        private Set<Integer> pledgeIds;
        private Double sellPrice;

        public SellItemBuilder(TradeItem baseItem, int id, boolean isPledgeMode) {
            this.id = id;
            this.baseItem = baseItem;
            this.changeFlags = isPledgeMode ? PLEDGE_FLAG : 0;
        }

        public SellItem build() {
            return new SellItem(this);
        }

        public void setChangeFlags(int flags) {
            this.changeFlags = flags;
        }

        public void setSellPrice(Double price) {
            this.sellPrice = price;
        }

        public void setPledgeIds(Set<Integer> ids) {
            this.pledgeIds = ids;
        }
    }

    /**
     * Reads the base item from the same bundle that holds the SellItem fields, matching writeTo. A
     * missing base item or an id below 0 (an absent id reads as -1) is logged when a logger was
     * given, and the result is null.
     */
    public static final class SellItemParser implements NodeDeserializer {
        private final Logger context;
        private final TradeItem.TradeItemDeserializer baseItemParser;

        public SellItemParser(Logger logger, TradeItem.TradeItemDeserializer parseBaseItem) {
            this.context = logger;
            this.baseItemParser = parseBaseItem;
        }

        @Override
        public SellItem readFrom(Bundle2 source) {
            try {
                TradeItem originalItem =
                    (TradeItem)baseItemParser.readFrom(source);
                if (originalItem == null) {
                    throw new FormatException("Invalid unchanged sell item id");
                }

                int storeId = source.getInt(STORE_ID_KEY, -1);
                if (storeId < 0) {
                    throw new FormatException("Invalid or missing sell item id");
                }

                SellItemBuilder builder = new SellItemBuilder(originalItem, storeId, false);
                // The stored flags overwrite the false pledge mode passed above, so pledge mode is
                // restored from the bundle. Without the key the item has no flags.
                builder.setChangeFlags(source.getInt(CHANGES_KEY, 0));

                int[] customPledgeIds = source.getIntArray(CUSTOM_PLEDGE_IDS_KEY);
                if (customPledgeIds != null) {
                    builder.setPledgeIds(IntArrays.toSet(customPledgeIds));
                }

                // containsKey keeps an absent price as null, meaning no override, instead of
                // turning it into 0.0.
                if (source.containsKey(CUSTOM_SELL_PRICE_KEY)) {
                    builder.setSellPrice(source.getDouble(CUSTOM_SELL_PRICE_KEY, 0.0));
                }

                return builder.build();
            } catch (FormatException ex) {
                if (context != null) {
                    context.log(LogLevel.ERROR, TAG, "Failed load sell item: ", ex);
                }
                return null;
            }
        }
    }

    private static final String STORE_ID_KEY = "id";
    private static final String CHANGES_KEY = "changeFlags";
    private static final String CUSTOM_PLEDGE_IDS_KEY = "modifiedPledgeIds";
    private static final String CUSTOM_SELL_PRICE_KEY = "modifiedSellPrice";

    private static final String TAG = "G";

    /**
     * Bits of changeFlags. Example: 0xA is REMOVED_FLAG plus PRICE_LIST_FLAG, an item outside
     * pledge mode that is marked removed and has a price override.
     */
    private static final int PLEDGE_FLAG = 0x1;
    private static final int REMOVED_FLAG = 0x2;
    private static final int PLEDGE_LIST_FLAG = 0x4;
    private static final int PRICE_LIST_FLAG = 0x8;

    private final int id;
    private Set<Integer> modifiedPledgeIds;
    private Double modifiedSellPrice;
    private TradeItem baseItem;
    private int changeFlags;

    private SellItem(SellItemBuilder builder) {
        id = builder.id;
        baseItem = builder.baseItem;
        changeFlags = builder.changeFlags;
        modifiedPledgeIds = builder.pledgeIds;
        modifiedSellPrice = builder.sellPrice;
    }

    /**
     * Pledge-mode price edit. Returns false when the price already matches or the builder throws
     * FormatException. Negative prices are left to the builder to judge.
     */
    private boolean updatePrice(double newPrice) {
        if (baseItem.getSellPrice() == newPrice) {
            return false;
        }
        try {
            TradeItem.TradeItemBuilder iBuilder = new TradeItem.TradeItemBuilder(baseItem);
            iBuilder.setSellPrice(newPrice);
            baseItem = iBuilder.build();
            return true;
        } catch (FormatException ex) {
            return false;
        }
    }

    /**
     * Accepts counts from 1 up to the current id count. Example: with ids {1,2,3,4,5}, count 3
     * keeps the first three in SetUtil.firstN order and sets quantity 3. Count 5 returns true with
     * no rebuild, and count 6 or 0 returns false.
     */
    private boolean truncatePledges(int pledgeCount) {
        Set<Integer> currentPledgeIds = baseItem.getIds();
        if (currentPledgeIds == null || pledgeCount < 1 || pledgeCount > currentPledgeIds.size()) {
            return false;
        } else if (pledgeCount != currentPledgeIds.size()) {
            try {
                TradeItem.TradeItemBuilder builder = new TradeItem.TradeItemBuilder(baseItem);
                builder.setQuantity(pledgeCount);
                builder.setIds(SetUtil.firstN(currentPledgeIds, pledgeCount));
                baseItem = builder.build();
            } catch (FormatException ex) {
                return false;
            }
        }
        return true;
    }

    private void clearChange(int mask) {
        changeFlags &= ~mask;
    }

    /**
     * Override path. The first edit copies the base ids into a new ArraySet so the base stays
     * unchanged. An id already in the base, or a base without ids, is refused before any copy is
     * made. After an add, updateChangeFlags may drop the override if it now equals the base.
     */
    private boolean addPledgeId(int id) {
        if (modifiedPledgeIds == null) {
            Set<Integer> ids = baseItem.getIds();
            if (ids == null || ids.contains(id)) {
                return false;
            }
            modifiedPledgeIds = new ArraySet<>(ids);
        }
        if (modifiedPledgeIds.add(id)) {
            updateChangeFlags();
            return true;
        }
        return false;
    }

    /**
     * Replaces the base ids with their union with nodeIds, sets quantity to the union's size and
     * returns how many ids were new. Example: base {1,2} with {2,3} gives {1,2,3} and returns 1.
     * An empty set or a FormatException returns 0 and leaves the base unchanged.
     */
    private int applyPledgeSet(Set<Integer> nodeIds) {
        if (!nodeIds.isEmpty()) {
            try {
                Set<Integer> customIds = baseItem.getIds();
                int originalSize = CollectionUtils.size(customIds);

                TradeItem.TradeItemBuilder builder = new TradeItem.TradeItemBuilder(baseItem);
                Set<Integer> targetIds = SetUtil.union(customIds, nodeIds);

                int quantity = CollectionUtils.size(targetIds);
                builder.setIds(targetIds);
                builder.setQuantity(quantity);
                baseItem = builder.build();

                return quantity - originalSize;
            } catch (FormatException ignored) {
            }
        }
        return 0;
    }

    /**
     * Mirror of addPledgeId. An id missing from the base, or a base without ids, is refused before
     * the copy.
     */
    private boolean removePledgeId(int id) {
        if (modifiedPledgeIds == null) {
            Set<Integer> ids = baseItem.getIds();
            if (ids == null || !ids.contains(id)) {
                return false;
            }
            modifiedPledgeIds = new ArraySet<>(ids);
        }
        if (modifiedPledgeIds.remove(id)) {
            updateChangeFlags();
            return true;
        }
        return false;
    }

    /**
     * Example: base {1,2,3} minus {2,4} gives {1,3} with quantity 2, and the method returns 1
     * removed.
     */
    private int removePledgeSet(Set<Integer> nodeIds) {
        if (!nodeIds.isEmpty()) {
            try {
                Set<Integer> customIds = baseItem.getIds();
                int originalSize = CollectionUtils.size(customIds);

                TradeItem.TradeItemBuilder builder = new TradeItem.TradeItemBuilder(baseItem);
                Set<Integer> targetIds = SetUtil.difference(customIds, nodeIds);

                int quantity = CollectionUtils.size(targetIds);

                builder.setIds(targetIds);
                builder.setQuantity(quantity);
                baseItem = builder.build();

                return originalSize - quantity;
            } catch (FormatException ignored) {
            }
        }
        return 0;
    }

    private void markChanged(int mask) {
        changeFlags |= mask;
    }

    // Drops the modified id set once it matches the base item's ids again
    private void updateChangeFlags() {
        // Example: base {1,2} with override {1,2,3}. Removing 3 makes them equal, so the override
        // becomes null and the flag is cleared.
        if (CompareUtil.equalsNullSafe(baseItem.getIds(), modifiedPledgeIds)) {
            modifiedPledgeIds = null;
            clearChange(PLEDGE_LIST_FLAG);
        } else {
            markChanged(PLEDGE_LIST_FLAG);
        }
    }

    /**
     * Returns how many ids were added. Outside pledge mode, an id already in the effective set is
     * not counted.
     */
    public int addPledges(Set<Integer> ids) {
        if (isPledgeMode()) {
            return applyPledgeSet(ids);
        } else {
            int added = 0;
            for (Integer id : ids) {
                if (addPledgeId(id)) {
                    added++;
                }
            }
            return added;
        }
    }

    @Override
    public void writeTo(Bundle2 destination, Bundle2.BundleFactory factory) {
        // The base item is written into the same bundle first, so its keys sit beside STORE_ID_KEY
        // and the rest.
        baseItem.writeTo(destination, factory);
        destination.putInt(STORE_ID_KEY, id);
        destination.putInt(CHANGES_KEY, changeFlags);
        if (modifiedPledgeIds != null) {
            destination.putIntArray(CUSTOM_PLEDGE_IDS_KEY,
                IntArrays.toIntArray(modifiedPledgeIds));
        }
        if (modifiedSellPrice != null) {
            destination.putDouble(CUSTOM_SELL_PRICE_KEY, modifiedSellPrice);
        }
    }

    /**
     * Outside pledge mode, a negative price or the current effective price is refused. Example:
     * with base 5.0 and override 7.0, setting 5.0 drops the override and PRICE_LIST_FLAG and
     * returns true, while setting 7.0 returns false.
     */
    public boolean setSellPrice(double price) {
        if (isPledgeMode()) {
            return updatePrice(price);
        } else if (price < 0 || getSellPrice() == price) {
            return false;
        } else {
            if (baseItem.getSellPrice() != price) {
                modifiedSellPrice = price;
                markChanged(PRICE_LIST_FLAG);
            } else {
                modifiedSellPrice = null;
                clearChange(PRICE_LIST_FLAG);
            }
            return true;
        }
    }

    public boolean removePledge(int id) {
        if (isPledgeMode()) {
            // True only when removePledgeSet actually dropped the id.
            return removePledgeSet(Collections.singleton(id)) != 0;
        } else {
            return removePledgeId(id);
        }
    }

    public int removePledges(Set<Integer> ids) {
        if (isPledgeMode()) {
            return removePledgeSet(ids);
        } else {
            int removed = 0;
            for (Integer id : ids) {
                if (removePledgeId(id)) {
                    removed++;
                }
            }
            return removed;
        }
    }

    /**
     * Pledge mode only truncates the base. Outside it, with no override, only a count below the
     * base id count succeeds, by keeping the first count ids. With an override, shrinking removes
     * ids and returns true, and growing adds free base ids. Example: base {1,2,3,4} with override
     * {1,2}: count 3 adds one id from {3,4} and returns true, but count 7 needs 5 free ids, finds
     * 2 and returns false.
     */
    public boolean setPledgeCount(int count) {
        if (isPledgeMode()) {
            return truncatePledges(count);
        } else {
            if (count <= 0) {
                return false;
            }
            if (modifiedPledgeIds == null) {
                Set<Integer> ids = baseItem.getIds();
                if (ids == null) {
                    return false;
                }
                if (count < ids.size()) {
                    modifiedPledgeIds = SetUtil.firstN(ids, count);
                    updateChangeFlags();
                    return true;
                }
            } else {
                int diff = count - modifiedPledgeIds.size();
                if (diff <= 0) {
                    // getPledgeIds is read on every pass because removePledge can drop the
                    // override back to the base ids, which the next removal copies again.
                    while (CollectionUtils.size(getPledgeIds()) > count) {
                        int id = getPledgeIds().iterator().next();
                        removePledge(id);
                    }
                    return true;
                } else {
                    Set<Integer> pledgeIds = baseItem.getIds();
                    if (pledgeIds != null) {
                        Set<Integer> freePledgeIds = SetUtil.difference(pledgeIds, modifiedPledgeIds);
                        if (freePledgeIds != null && diff <= freePledgeIds.size()) {
                            Set<Integer> addIds = SetUtil.firstN(freePledgeIds, diff);
                            // True only if every chosen free id was added.
                            return addPledges(addIds) == diff;
                        }
                    }
                }
            }
            return false;
        }
    }

    public int getId() {
        return id;
    }

    public Set<Integer> getModifiedPledgeIds() {
        // Returns an unmodifiable view, so callers cannot edit the override set.
        return (modifiedPledgeIds != null)
            ? Collections.unmodifiableSet(modifiedPledgeIds) : null;
    }

    public Integer getModifiedPledgeCount() {
        return (modifiedPledgeIds != null) ? modifiedPledgeIds.size() : null;
    }

    public Double getModifiedSellPrice() {
        return modifiedSellPrice;
    }

    public Set<Integer> getPledgeIds() {
        Set<Integer> modIds = getModifiedPledgeIds();
        return (modIds != null) ? modIds : baseItem.getIds();
    }

    public int getPledgeCount() {
        Integer modCount = getModifiedPledgeCount();
        return (modCount != null) ? modCount : baseItem.getQuantity();
    }

    public double getSellPrice() {
        Double modPrice = getModifiedSellPrice();
        return (modPrice != null) ? modPrice : baseItem.getSellPrice();
    }

    /**
     * The current sell price times the current count. Example: a price of 2.5 with 4 modified ids
     * gives 10.0. Without modified ids, the base item's sell count is used.
     */
    public double getTotalValue() {
        return getSellPrice() * (modifiedPledgeIds != null ? modifiedPledgeIds.size() : baseItem.getSellCount());
    }

    public TradeItem getBaseItem() {
        return baseItem;
    }

    /**
     * True when an override exists or the base quantity is zero or more.
     */
    public boolean hasPledgeData() {
        return modifiedPledgeIds != null || baseItem.getQuantity() >= 0;
    }

    public boolean isPledgeMode() {
        return (changeFlags & PLEDGE_FLAG) != 0;
    }

    /**
     * Counts every flag, PLEDGE_FLAG included, so any pledge-mode item reports changes.
     */
    public boolean hasChanges() {
        return changeFlags != 0;
    }

    public boolean isRemoved() {
        return (changeFlags & REMOVED_FLAG) != 0;
    }

    /**
     * REMOVED_FLAG is set only outside pledge mode and is cleared by clearRemoved.
     */
    public void markRemoved() {
        if (!isPledgeMode()) {
            markChanged(REMOVED_FLAG);
        }
    }

    /**
     * Drops both overrides and their flags but keeps PLEDGE_FLAG and REMOVED_FLAG.
     */
    public boolean resetChanges() {
        if ((changeFlags & (PRICE_LIST_FLAG | PLEDGE_LIST_FLAG)) != 0) {
            clearChange(PRICE_LIST_FLAG | PLEDGE_LIST_FLAG);
            modifiedPledgeIds = null;
            modifiedSellPrice = null;
            return true;
        }
        return false;
    }

    /**
     * Returns whether REMOVED_FLAG was set before the call.
     */
    public boolean clearRemoved() {
        if (isRemoved()) {
            clearChange(REMOVED_FLAG);
            return true;
        }
        return false;
    }
}
