/*
 * Stores trade items in a two-key list map, keyed first by source ship id and then by ship id, and
 * sorts the touched list with ScoreOrder after every insert. Readers get unmodifiable views or
 * have items appended to a collection they pass in, while subclasses change the contents through
 * insertSorted and remove. Different lookups use different keys: getGroups, sizeOf and addAllIn
 * use the source ship id, while addGroupTo, countIn and containsKey use the ship id.
 */
package app.cache.index;

import app.collect.order.impl.ScoreOrder;
import app.model.TradeItem;
import app.util.BiKeyListMap;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Two-series bucket index
 */
public class BucketIndex {
    /**
     * One comparator instance serves every index; it decides the order of each bucket list after
     * an insert.
     */
    private static final ScoreOrder sorter = new ScoreOrder();
    protected final Logger owner;
    private final BiKeyListMap<Integer, Integer, TradeItem> groups;

    public BucketIndex(final Logger owner) {
        this.owner = owner;
        this.groups = new BiKeyListMap<>();
    }

    public BucketIndex(final Logger owner, final BucketIndex aggregate) {
        this.owner = owner;
        // The new index starts from the given index's map, but it logs to the logger passed here,
        // not to that index's logger.
        this.groups = new BiKeyListMap<>(aggregate.groups);
    }

    /**
     * Return collection of groups grouped by source ship id
     *
     * @param outerKey source ship id
     * @return collection of groups
     */
    public final Collection<ArrayList<TradeItem>> getGroups(final int outerKey) {
        final Collection<ArrayList<TradeItem>> list = this.groups.valuesByFirst(outerKey);
        if (list != null) {
            // The view stops callers from changing the collection of lists; null, not an empty
            // collection, means nothing is stored under that key.
            return Collections.unmodifiableCollection(list);
        }
        return null;
    }

    public final List<TradeItem> getItems(final int outerKey, final int key) {
        final List<TradeItem> value = this.groups.getValues(outerKey, key);
        if (value != null) {
            return Collections.unmodifiableList(value);
        }
        return null;
    }

    public final void addGroupTo(final int outerKey, final Collection<TradeItem> target) {
        // The lookup is by ship id, the second key; each matching list is appended to target in
        // turn, and target is left untouched when nothing matches.
        final Collection<ArrayList<TradeItem>> value = this.groups.valuesBySecond(outerKey);
        if (value != null) {
            for (final ArrayList<TradeItem> innerValue : value) {
                target.addAll(innerValue);
            }
        }
    }

    /**
     * Insert item at sorted position
     *
     * @param item trade item to insert
     */
    protected final void insertSorted(final TradeItem item) {
        final int sourceShipId = item.getSourceShipId();
        final int shipId = item.getShipId();
        final List<TradeItem> list = this.groups.addValue(sourceShipId, shipId, item);
        // The whole list is re-sorted after the add, so every bucket stays in ScoreOrder order at
        // the cost of a full sort per insert.
        Collections.sort(list, sorter);
    }

    /**
     * Responds with true if index is empty
     *
     * @return true if empty
     */
    public final boolean isEmpty() {
        return this.groups.isEmpty();
    }

    /**
     * Return combined items count for specified id
     *
     * @param id item group id
     * @return count of items
     */
    public final int countIn(final int id) {
        return this.groups.countBySecond(id);
    }

    public final void addAllIn(final int id, final Collection<TradeItem> target) {
        final Collection<ArrayList<TradeItem>> groups = this.groups.valuesByFirst(id);
        if (groups != null) {
            for (final ArrayList<TradeItem> group : groups) {
                target.addAll(group);
            }
        }
    }

    protected final void remove(final TradeItem item) {
        final int sourceShipId = item.getSourceShipId();
        final int shipId = item.getShipId();
        // The item is found under the same two keys insertSorted used, so its source ship id and
        // ship id must not change while it is indexed.
        this.groups.removeValue(sourceShipId, shipId, item, 1);
    }

    public final int sizeOf(final int id) {
        return this.groups.countByFirst(id);
    }

    public final boolean containsKey(final int id) {
        return this.groups.containsSecond(id);
    }
}
