/*
 * Imports parsed hangar items into a HangarStore and answers ownership queries against its
 * ImportIndex, using two name sets of a SelectionSet: the not-searchable set, exposed as selected,
 * and the own-hangar set, exposed as flagged. Renames, cleanups and conversions go to the store or
 * the MessageSender with a weakly referenced callback. The listener classes then queue a runnable
 * on uiExecutor, which updates the sets through moveShipInSets where needed and notifies the
 * caller. The queries match index items on ship id, source ship id, type and owner.
 */
package app.hangar.cache;

import app.cache.index.ImportIndex;
import app.cache.store.HangarStore;
import app.cache.store.SelectionSet;
import app.collect.slot.Slot;
import app.collect.slot.SlotArray;
import app.collect.slot.filter.FilterSlot;
import app.constants.ShopItemParser;
import app.data.filter.CompositeFilter;
import app.data.filter.rules.FilterFactory;
import app.data.filter.rules.FlagFilter;
import app.data.filter.rules.TypeFilter;
import app.messaging.MessageSender;
import app.model.IdSetProvider;
import app.model.IndexMapper;
import app.model.ItemIdProvider;
import app.model.ItemSource;
import app.model.ItemStats;
import app.model.ItemsByOwner;
import app.model.SellItem;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.CollectionUtil;
import app.util.CollectionUtils;
import app.util.LogLevel;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TaskScheduler;
import app.util.validation.NameValidator;
import app.json.JsonException;
import androidx.collection.ArraySet;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Imports hangar data, keeps the selected and flagged hangar names and answers ownership queries
 * over the imported items.
 */
public final class HangarManager implements HangarApi {
    private static final String TAG = "j";

    /**
     * Keeps the selected and the flagged hangar names.
     */
    private final SelectionSet selectionStore;

    /**
     * Store of the imported hangar items.
     */
    private final HangarStore hangarIndex;

    /**
     * Used to send hangar conversions.
     */
    private final MessageSender syncer;

    private final Logger logger;

    /**
     * Package-visible because the callback and runnable classes of this package queue all caller
     * notifications on it.
     */
    final TaskScheduler uiExecutor;

    public HangarManager(HangarStore hangarIndex, SelectionSet selectionStore, MessageSender syncer,
                         Logger logger, TaskScheduler uiExec) {
        this.selectionStore = selectionStore;
        this.hangarIndex = hangarIndex;
        this.syncer = syncer;
        this.logger = logger;
        this.uiExecutor = uiExec;
    }

    /**
     * Moves a hangar's membership from oldName to newName in each set independently. A null
     * newName only removes oldName, which is how cleanup drops names. A set that lacks oldName is
     * left unchanged.
     */
    void moveShipInSets(String oldName, String newName) {
        if (this.selectionStore.getNotSearchableHangars().contains(oldName)) {
            this.selectionStore.setHangarNotSearchable(oldName, false);
            if (newName != null) {
                this.selectionStore.setHangarNotSearchable(newName, true);
            }
        }
        if (this.selectionStore.getOwnHangars().contains(oldName)) {
            this.selectionStore.setOwnHangar(oldName, false);
            if (newName != null) {
                this.selectionStore.setOwnHangar(newName, true);
            }
        }
    }

    /**
     * Known means present among the index keys. setSelected and setShipFlag ignore unknown names,
     * and cleanup treats them as removed.
     */
    boolean isKnownShip(String name) {
        return this.hangarIndex.getIndex().keys().contains(name);
    }

    /**
     * CCU items match on both source and target ship ids, and SHIP items on the ship identifier's
     * slot. Any other type yields null, which callers treat as no match.
     */
    private List<TradeItem> findShipsFor(TradeItem item) {
        List<TradeItem> items = null;
        switch (item.getType()) {
            case CCU:
                items = this.hangarIndex.getIndex().getItems(item.getSourceShipId(), item.getShipId());
                break;
            case SHIP:
                items = this.hangarIndex.getIndex().shipsForSlot(item.getShipIdentifier());
                break;
        }
        return items;
    }

    /**
     * Missing data is reported before a missing name, and a missing name before an invalid one.
     * Every document is parsed before anything is removed, so a JsonException leaves the stored
     * items untouched even with overwrite set.
     */
    @Override
    public ImportResult importHangar(String[] jsonData, String name, boolean overwrite) {
        if (jsonData != null && jsonData.length != 0) {
            if (StringUtil.isNullOrEmpty(name)) {
                return ImportResult.ERROR_NO_HANGAR_NAME;
            }
            if (!NameValidator.isValid(name)) {
                return ImportResult.ERROR_INVALID_HANGAR_NAME;
            }
            TradeItem.TradeItemBuilder builder = new TradeItem.TradeItemBuilder(ItemSource.HANGAR, name);
            builder.setUpgrade(true);
            ShopItemParser parser = new ShopItemParser(this.logger, builder);
            try {
                List<ItemsByOwner> ownerItems = new ArrayList<>(jsonData.length);
                for (String json : jsonData) {
                    ItemsByOwner owner = (ItemsByOwner) parser.parse(json);
                    ownerItems.add(owner);
                }
                if (overwrite) {
                    this.hangarIndex.removeOwnerItems(name);
                }
                this.hangarIndex.addData(ownerItems);
                return ImportResult.COMPLETE;
            } catch (JsonException e) {
                this.logger.log(LogLevel.WARNING, TAG, "Failed parse hangar json: ", e);
                return ImportResult.ERROR_WRONG_DATA;
            }
        }
        return ImportResult.ERROR_NO_DATA;
    }


    @Override
    public IdSetProvider createIdFilter() {
        return new CandidateIdFilter(this.hangarIndex, this.selectionStore);
    }

    /**
     * Returns null when the index holds no ships, or when the scope is OWN_ONLY and nobody is
     * flagged. For ALL the owner set stays null and is never read. For OTHER_ONLY an empty flagged
     * set lets every owner pass.
     */
    @Override
    public IndexMapper createScopedCounter(ShipScope scope) {
        ImportIndex index = this.hangarIndex.getIndex();
        if (index.hasNoShips()) {
            return null;
        }
        Set<String> owners = null;
        if (scope != ShipScope.ALL) {
            owners = this.selectionStore.getOwnHangars();
            if (scope == ShipScope.OWN_ONLY && owners.isEmpty()) {
                return null;
            }
        }
        return new FilteredCounter(scope, index, owners);
    }

    /**
     * An IndexMapper implementation that filters ships by scope and returns counts based on the
     * requested scope.
     */
    private static final class FilteredCounter implements IndexMapper {
        private final ShipScope scope;
        private final ImportIndex index;
        /**
         * Null only for the ALL scope.
         */
        private final Set<String> names;

        FilteredCounter(ShipScope scope, ImportIndex index, Set<String> names) {
            this.scope = scope;
            this.index = index;
            this.names = names;
        }

        /**
         * Counts distinct ids, not items. It skips items with flag bit one or outside the scope
         * and unions the ids of the rest; for example, {1,2} and {2,3} give 3. The set is created
         * lazily, so a slot with no qualifying ids allocates nothing.
         */
        private int collectIds(List<TradeItem> items) {
            ArraySet<Integer> ids = null;
            for (TradeItem item : items) {
                if (item.hasFlagBitOne() || !matchesScope(item)) {
                    continue;
                }
                Set<Integer> itemIds = item.getIds();
                if (!CollectionUtils.isNullOrEmpty(itemIds)) {
                    if (ids == null) {
                        ids = new ArraySet<>();
                    }
                    ids.addAll(itemIds);
                }
            }
            return CollectionUtils.sizeOf(ids);
        }

        /**
         * With names null, OWN_ONLY rejects every item and OTHER_ONLY accepts every item.
         */
        private boolean matchesScope(TradeItem item) {
            switch (scope) {
                case ALL:
                default:
                    return true;
                case OWN_ONLY:
                    return this.names != null && this.names.contains(item.getOwner());
                case OTHER_ONLY:
                    return this.names != null && this.names.contains(item.getOwner()) ? false : true;
            }
        }

        @Override
        public int mapIndex(int id) {
            List<TradeItem> items = this.index.shipsForSlot(id);
            if (!CollectionUtils.isNullOrEmpty(items)) {
                return collectIds(items);
            }
            return 0;
        }
    }

    @Override
    public File getHangarFile(String name) {
        return this.hangarIndex.getOwnerHangarFile(name);
    }

    /**
     * MoveCallback queues a success or failure runnable on uiExecutor. Only on success is the name
     * moved in the selection sets.
     */
    @Override
    public void moveHangarFile(String oldName, String newName, FileMoveCallback callback) {
        WeakReference callbackRef = new WeakReference(callback);
        this.hangarIndex.renameHangar(oldName, newName, new MoveCallback(this, oldName, newName, callbackRef));
    }

    /**
     * Selected means membership in the not-searchable set, the set getOwnedShips returns.
     */
    @Override
    public void setSelected(String name, boolean selected) {
        if (isKnownShip(name)) {
            this.selectionStore.setHangarNotSearchable(name, selected);
        }
    }

    /**
     * The same collection goes to the store and to FileCallback, so CleanupRunnable later checks
     * exactly these names against the index.
     */
    @Override
    public void cleanupFiles(Collection<String> files, CleanupCallback callback) {
        WeakReference callbackRef = new WeakReference(callback);
        this.hangarIndex.removeOwnerItemsAsync(files, new FileCallback(this, files, callbackRef));
    }

    /**
     * Returns true at the first matching item that has a quantity and belongs to a flagged owner.
     */
    @Override
    public boolean isSelectedForUpgrade(TradeItem item) {
        List<TradeItem> items = findShipsFor(item);
        if (items != null) {
            for (TradeItem each : items) {
                if (each.hasQuantity() && this.selectionStore.isOwnHangar(each.getOwner())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The four slots pair a flag filter with a type filter: false CCU, false ship, true CCU, true
     * ship. One filterCollection pass fills all of them, and slot i feeds the i-th count and
     * total, so the add order and the get indices must stay aligned.
     */
    @Override
    public boolean fillShipStats(String name, ItemStats.ItemStatsBuilder stats) {
        List<TradeItem> items = this.hangarIndex.getIndex().itemsFor(name);
        if (items != null) {
            SlotArray<Slot> filters = new SlotArray<>(4);
            filters.add(new FilterSlot(CompositeFilter.of(FlagFilter.FALSE_FILTER, TypeFilter.CCU_FILTER)));
            filters.add(new FilterSlot(CompositeFilter.of(FlagFilter.FALSE_FILTER, TypeFilter.SHIP_FILTER)));
            filters.add(new FilterSlot(CompositeFilter.of(FlagFilter.TRUE_FILTER, TypeFilter.CCU_FILTER)));
            filters.add(new FilterSlot(CompositeFilter.of(FlagFilter.TRUE_FILTER, TypeFilter.SHIP_FILTER)));
            CollectionUtil.filterCollection(items, filters);

            stats.addFirstCount(((FilterSlot) filters.get(0)).getCount());
            stats.addSecondCount(((FilterSlot) filters.get(1)).getCount());
            stats.addThirdCount(((FilterSlot) filters.get(2)).getCount());
            stats.addFourthCount(((FilterSlot) filters.get(3)).getCount());

            stats.addFirstTotal(((FilterSlot) filters.get(0)).getTotal());
            stats.addSecondTotal(((FilterSlot) filters.get(1)).getTotal());
            stats.addThirdTotal(((FilterSlot) filters.get(2)).getTotal());
            stats.addFourthTotal(((FilterSlot) filters.get(3)).getTotal());
            return true;
        } else {
            return false;
        }
    }

    /**
     * An unknown name returns false and sends nothing. Otherwise the item list is sent with a
     * LoadCallback that queues SuccessNotifier or FailureNotifier.
     */
    @Override
    public boolean convertHangar(String oldName, String newName, ConvertCallback callback) {
        List<TradeItem> items = this.hangarIndex.getIndex().itemsFor(oldName);
        if (items != null) {
            WeakReference callbackRef = new WeakReference(callback);
            this.syncer.send(oldName, items, newName, new LoadCallback(this, callbackRef, oldName, newName));
            return true;
        }
        return false;
    }

    /**
     * An IdSetProvider implementation that keeps the ids of a sell item for which no flagged owner
     * holds a matching item.
     */
    private static final class CandidateIdFilter implements IdSetProvider {
        private final ImportIndex index;
        private final Set<String> selectedNames;

        /**
         * The index and flagged-set references are fetched once here, unlike UpgradeIdCollector,
         * which reads the set on each call.
         */
        CandidateIdFilter(HangarStore hangarStore, SelectionSet selectionStore) {
            this.index = hangarStore.getIndex();
            this.selectedNames = selectionStore.getOwnHangars();
        }

        /**
         * Returns false as soon as a flagged owner holds an item with the same ship id, type and
         * source ship id, the same insurance unless the item is a CCU, and the same melt price
         * when the item has one. Returns true otherwise, including when the index has nothing for
         * the id.
         */
        private boolean hasDuplicate(TradeItem item, int id) {
            List<TradeItem> existing = this.index.itemsByType(id);
            if (existing != null) {
                for (TradeItem other : existing) {
                    if (this.selectedNames.contains(other.getOwner()) && item.getShipId() == other.getShipId() && item.getType() == other.getType() && item.getSourceShipId() == other.getSourceShipId() && ((item.getType() == ShipRole.CCU || item.getInsurance() == other.getInsurance()) && (!item.hasMeltPrice() || item.getMeltPrice() == other.getMeltPrice()))) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Keeps a pledge id only when hasDuplicate finds no flagged match; for example, pledges
         * {5,6} where only 6 matches give {5}. Returns null when nobody is flagged, the item has
         * no pledge ids, or every id matched, so callers get null rather than an empty set.
         */
        @Override
        public Set<Integer> getIds(SellItem sellItem) {
            if (this.selectedNames.isEmpty()) {
                return null;
            }
            Set<Integer> ownedIds = sellItem.getPledgeIds();
            Set<Integer> deduplicated = null;
            if (!CollectionUtils.isNullOrEmpty(ownedIds)) {
                for (Integer pledgeId : ownedIds) {
                    if (!hasDuplicate(sellItem.getBaseItem(), pledgeId)) {
                        continue;
                    }
                    if (deduplicated == null) {
                        deduplicated = new ArraySet<>();
                    }
                    deduplicated.add(pledgeId);
                }
            }
            return deduplicated;
        }
    }

    /**
     * An ItemIdProvider implementation that collects the ids of matching items held by flagged
     * owners.
     */
    private static final class UpgradeIdCollector implements ItemIdProvider {
        private final HangarStore hangarIndex;

        private final SelectionSet selectionStore;

        UpgradeIdCollector(HangarStore hangarIndex, SelectionSet selectionStore) {
            this.hangarIndex = hangarIndex;
            this.selectionStore = selectionStore;
        }

        /**
         * Insurance kind is added only for SHIP items, so CCUs match regardless of it. Melt price
         * is not queried here; getIds checks it afterwards.
         */
        private CompositeFilter<TradeItem> buildQuery(TradeItem item, Set<String> names) {
            CompositeFilter<TradeItem> filter = new CompositeFilter<>(5);
            FilterFactory factory = new FilterFactory();
            filter.add(factory.byNames(names));
            filter.add(factory.byHandle(item.getShipId()));
            filter.add(factory.byVersionStrict(item.getSourceShipId()));
            filter.add(factory.byType(item.getType()));
            if (item.getType() == ShipRole.SHIP) {
                filter.add(factory.byKind(item.getInsurance()));
            }
            return filter;
        }

        /**
         * Returns the union of ids of all flagged matches whose melt price agrees when the item
         * has one, or null when nobody is flagged or no match has ids.
         */
        @Override
        public Set<Integer> getIds(TradeItem item) {
            Set<String> selected = this.selectionStore.getOwnHangars();
            if (selected.isEmpty()) {
                return null;
            }
            List<TradeItem> matches = this.hangarIndex.queryItems(buildQuery(item, selected), null);
            ArraySet<Integer> merged = null;
            if (!CollectionUtils.isNullOrEmpty(matches)) {
                for (TradeItem match : matches) {
                    if (item.hasMeltPrice() && item.getMeltPrice() != match.getMeltPrice()) {
                        continue;
                    }
                    Set<Integer> ids = match.getIds();
                    if (ids != null) {
                        if (merged == null) {
                            merged = new ArraySet<>();
                        }
                        merged.addAll(ids);
                    }
                }
            }
            return merged;
        }
    }

    /**
     * Sums the quantities of matching items held by flagged owners. For example, 2 and 3 from
     * flagged owners and 4 from another owner give 5.
     */
    @Override
    public int countSelectedShips(TradeItem item) {
        List<TradeItem> ships;
        int total = 0;
        ships = findShipsFor(item);
        if (!CollectionUtils.isNullOrEmpty(ships)) {
            Set<String> activeNames = this.selectionStore.getOwnHangars();
            if (activeNames.isEmpty()) {
                return 0;
            }
            for (TradeItem ship : ships) {
                if (ship.hasQuantity() && activeNames.contains(ship.getOwner())) {
                    total += ship.getQuantity();
                }
            }
        }
        return total;
    }

    @Override
    public Set<String> getOwnedShips() {
        return this.selectionStore.getNotSearchableHangars();
    }

    @Override
    public void setShipFlag(String name, boolean flag) {
        if (isKnownShip(name)) {
            this.selectionStore.setOwnHangar(name, flag);
        }
    }

    /**
     * Flagged names live in the own-hangar set, the set the ownership queries filter on.
     */
    @Override
    public Set<String> getSecondaryShips() {
        return this.selectionStore.getOwnHangars();
    }

    @Override
    public ItemIdProvider createUpgradeIdFilter() {
        return new UpgradeIdCollector(this.hangarIndex, this.selectionStore);
    }

    @Override
    public Set<String> getHangarNames() {
        return this.hangarIndex.getIndex().keys();
    }
}
