/*
 * Keeps sell items in three structures that must stay in step: the items collection, which every
 * bulk operation scans; a map from item id to item; and a multimap from each pledge id to the
 * items carrying it. Methods that change an item's pledge ids take it out of the buckets first and
 * put it back afterwards, because bucket entries are found by the pledge ids the item has at that
 * moment. Dropping an item takes removeEntry for the map and buckets plus an iterator removal from
 * items. Operations on id sets scan items in order and stop once they have matched as many items
 * as there are requested ids.
 */
package app.cache.index;

import app.cache.store.ShipCollection;
import app.hangar.names.ShipNameUtils;
import app.model.IdSetProvider;
import app.model.PriceProvider;
import app.model.SellItem;
import app.source.Marker;
import app.util.CollectionUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ItemIndex2 implements Marker {

    private final IntKeyMultiMap<SellItem> buckets;
    private final Logger context;
    private final Map<Integer, SellItem> byId;
    private final Collection<SellItem> items;
    /**
     * Starts at 0 and only allocateId moves it forward.
     */
    private int nextId;

    public ItemIndex2(final Logger context) {
        this.context = context;
        this.buckets = new IntKeyMultiMap<>();
        this.byId = new HashMap<>();
        this.items = new ArrayList<>();
    }

    public ItemIndex2(final Logger context, final ShipCollection ships,
                      final Collection<SellItem> items) {
        this.context = context;
        this.buckets = new IntKeyMultiMap<>();
        this.byId = new HashMap<>();
        // The caller's collection is kept itself, not copied, so adds and removals here change it;
        // reindex then fills byId and the buckets from it.
        this.items = items;
        this.reindex(ships.getIndex());
    }

    /**
     * The visitor receives the live iterator, so it can drop the current item from items with
     * iterator.remove. An empty set returns 0 without scanning, and a null set throws
     * NullPointerException at isEmpty.
     */
    private int sumWithVisitor(final Set<Integer> ids, final SumVisitor visitor) {
        if (ids.isEmpty()) {
            return 0;
        }

        final int expected = ids.size();
        int found = 0;
        int sum = 0;
        for (final Iterator<SellItem> iterator = this.items.iterator(); iterator.hasNext(); ) {
            final SellItem stored = iterator.next();
            final int storeId = stored.getId();
            if (ids.contains(storeId)) {
                sum += visitor.visit(stored, iterator);
                found++;
                // Example: ids {3, 7} give expected 2, so the scan breaks right after the second
                // match and later items are never visited.
                if (found >= expected) {
                    break;
                }
            }
        }
        return sum;
    }

    /**
     * Works like sumWithVisitor, but the callback gets no iterator, so it cannot remove items from
     * the collection during the scan.
     */
    private int sumWithCallback(final Set<Integer> ids, final SumCallback callback) {
        if (ids.isEmpty()) {
            return 0;
        }

        final int expected = ids.size();
        int found = 0;
        int sum = 0;
        for (final SellItem stored : this.items) {
            final int storeId = stored.getId();
            if (ids.contains(storeId)) {
                sum += callback.count(stored);
                found++;
                if (found >= expected) {
                    break;
                }
            }
        }
        return sum;
    }

    private void reindex(final NameIndex index) {
        for (final SellItem item : this.items) {
            // Names are checked against the ship name index before each item is entered into byId
            // and the buckets.
            ShipNameUtils.checkShipNames(this.context, item.getBaseItem(), index);
            this.putEntry(item);
        }
    }

    private void putEntry(final SellItem item) {
        this.addToBucket(item);
        this.byId.put(item.getId(), item);
    }

    private void addToBucket(final SellItem item) {
        // The item is entered under every one of its current pledge ids, so one item can sit in
        // several buckets.
        this.buckets.putAllFor(item.getPledgeIds(), item);
    }

    /**
     * This leaves items untouched; callers must also take the item out of items, as removePledges
     * and undoAllAdds do with iterator.remove.
     */
    final void removeEntry(final SellItem item) {
        this.removeFromBucket(item);
        this.byId.remove(item.getId());
    }

    private void removeFromBucket(final SellItem item) {
        this.buckets.removeAllFor(item.getPledgeIds(), item);
    }

    /**
     * Has a side effect: an item not yet marked removed that is not in pledge mode is marked
     * removed and kept. Only an unmarked item in pledge mode may be dropped.
     */
    final boolean canRemove(final SellItem item) {
        // An item already marked removed returns false and is left unchanged.
        if (!item.isRemoved()) {
            if (item.isPledgeMode()) {
                return true;
            } else {
                item.markRemoved();
            }
        }
        return false;
    }

    /**
     * Allocate next available identifier
     *
     * @return new identifier
     */
    public int allocateId() {
        // Ids still present in byId are skipped. Example: with nextId 2 and ids 2 and 3 taken, it
        // returns 4 and leaves nextId at 5. Ids freed below nextId are not handed out again.
        synchronized (this) {
            // look for next available identifier
            while (this.byId.containsKey(this.nextId)) {
                this.nextId++;
            }
            // claim found identifier for caller
            return this.nextId++;
        }
    }

    public int deleteItems(final Set<Integer> identifiers) {
        // The result is the sum of what the filter returns for each matched item.
        return this.sumWithVisitor(identifiers, new ExpiredRemovalFilter(this));
    }

    public int shiftPrices(final Set<Integer> ids,
            final double delta,
            final PriceProvider prices) {
        // A null ids set means every item. With delta 0 and no price provider, each item would
        // only be set to its own price, so nothing is scanned. An empty ids set matches nothing.
        if ((delta == 0 && prices == null) || (ids != null && ids.isEmpty())) {
            return 0;
        }
        int count = 0;
        for (final SellItem item : this.items) {
            final int id = item.getId();
            if (ids != null && !ids.contains(id)) {
                continue;
            }
            final Double base;
            if (prices == null) {
                base = item.getSellPrice();
            } else {
                base = prices.getPrice(item.getBaseItem());
            }
            // The new price is the base plus delta, e.g. base 100.0 and delta -5.0 give 95.0.
            // Items with no base price are skipped.
            if (base != null && item.setSellPrice(base + delta)) {
                // The count covers only items whose setSellPrice call reported true.
                count++;
            }
        }
        return count;
    }

    public int removePledges(final Set<Integer> identifiers,
            final IdSetProvider provider) {
        // A null set means every item, while an empty set matches nothing.
        if ((identifiers != null) && identifiers.isEmpty()) {
            return 0;
        }
        int removed = 0;
        for (final Iterator<SellItem> iterator = this.items.iterator();
             iterator.hasNext(); ) {
            final SellItem item = iterator.next();
            final int id = item.getId();
            if ((identifiers != null) && !identifiers.contains(id)) {
                continue;
            }
            // The provider gives the pledge ids to strip from this item; an item for which it
            // gives none is left as it is.
            final Set<Integer> itemIds = provider.getIds(item);
            if (CollectionUtils.isEmpty(itemIds)) {
                continue;
            }
            // The item leaves the buckets while it still has its old pledge ids; otherwise its
            // entries under the stripped ids would remain.
            this.removeFromBucket(item);
            removed += item.removePledges(itemIds);
            if (!CollectionUtils.isEmpty(item.getPledgeIds())) {
                this.addToBucket(item);
            } else if (this.canRemove(item)) {
                this.removeEntry(item);
                iterator.remove();
            }
        }
        return removed;
    }

    public SellItem getById(final int id) {
        return this.byId.get(id);
    }

    public void add(final SellItem item) {
        this.items.add(item);
        // A second item with the same id replaces the first in byId, while both remain in items.
        this.putEntry(item);
    }

    public void addPledges(final SellItem item, final Set<Integer> newKeys) {
        // The item leaves the buckets under its old pledge ids before the new ids are added, and
        // then rejoins under the full set.
        this.removeFromBucket(item);
        item.addPledges(newKeys);
        this.addToBucket(item);
    }

    public boolean setPledgeCount(final SellItem item, final int count) {
        // The buckets are rebuilt around the call in case setting the count changes the item's
        // pledge ids; the result is passed back unchanged.
        this.removeFromBucket(item);
        boolean result = item.setPledgeCount(count);
        this.addToBucket(item);
        return result;
    }

    public int revertChanges(final Set<Integer> ids) {
        return this.sumWithCallback(ids, new EligibleItemCounter(this));
    }

    public SellItem getFirst(final int key) {
        final List<SellItem> bucket = this.buckets.get(key);
        if (!CollectionUtils.isEmpty(bucket)) {
            // Null is returned when the key has no bucket or its bucket is empty.
            return bucket.get(0);
        }
        return null;
    }

    public Collection<SellItem> values() {
        return Collections.unmodifiableCollection(this.items);
    }

    public boolean revertItemChanges(final SellItem item) {
        final boolean hasModifiedPledges = item.getModifiedPledgeIds() != null;
        // The buckets are rebuilt only when modified pledge ids exist, since only then can
        // resetting change the ids the item is filed under.
        if (hasModifiedPledges) {
            this.removeFromBucket(item);
        }
        final boolean changed = item.resetChanges();
        if (hasModifiedPledges) {
            this.addToBucket(item);
        }
        return changed;
    }

    public int revertAllChanges() {
        int checked = 0;
        for (final SellItem item : this.items) {
            if (this.revertItemChanges(item)) {
                checked++;
            }
        }
        return checked;
    }

    public int undoAdds(final Set<Integer> identifiers) {
        return this.sumWithVisitor(identifiers, new MarkedRemovalFilter(this));
    }

    public List<SellItem> getBucket(final int key) {
        // Unlike values, this returns the multimap's list without an unmodifiable wrapper.
        return this.buckets.get(key);
    }

    public int undoAllAdds() {
        int deleted = 0;
        for (final Iterator<SellItem> iterator = this.items.iterator();
             iterator.hasNext(); ) {
            final SellItem item = iterator.next();
            // Every item in pledge mode is dropped, whether or not it is marked removed.
            if (item.isPledgeMode()) {
                this.removeEntry(item);
                iterator.remove();
                deleted++;
            }
        }
        return deleted;
    }

    public int undoDeletes(final Set<Integer> identifiers) {
        return this.sumWithCallback(identifiers, new WatchedItemCounter(this));
    }

    public int undoAllDeletes() {
        int changed = 0;
        for (final SellItem item : this.items) {
            // Only items whose clearRemoved call reports a change are counted.
            if (item.clearRemoved()) {
                changed++;
            }
        }
        return changed;
    }

    interface SumVisitor {

        /**
         * An implementation may call iterator.remove to drop the current item from items.
         */
        int visit(SellItem item, Iterator<SellItem> iterator);
    }

    interface SumCallback {

        int count(SellItem item);
    }
}
