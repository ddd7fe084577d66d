/*
 * Keeps imported trade items per owner and folds each new import into what is already held. Each
 * change builds a new index from a base: the constructors give it new maps built from the base's
 * maps and a list holding the base's items, then add or remove items. An incoming item first
 * splits any held item of the same owner that shares its type ids, then merges with a held item
 * that matches on ship data. Every item lives in four stores that addIndexed and removeItem keep
 * in step: the owner map, the slot map or bucket index, the type-id map and the flat list.
 */
package app.cache.index;

import app.cache.store.ShipCollection;
import app.hangar.names.ShipNameUtils;
import app.model.ItemsByOwner;
import app.model.TradeItem;
import app.util.CollectionUtil;
import app.util.CollectionUtils;
import app.util.FormatException;
import app.util.HashListMultiMap;
import app.util.LogLevel;
import app.util.Logger;
import app.util.Mapper;
import app.util.Multimap;
import app.util.SetUtil;
import app.util.UniqueList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Index of imported items; an import is merged with an existing item of the same owner and matching ship data.
 */
public final class ImportIndex extends BucketIndex {
	private static final String TAG = ImportIndex.class.getSimpleName();

	/**
	 * Items by owner string, so removeKey can drop a whole owner in one step.
	 */
	private final Multimap<String, TradeItem> itemsByKey;
	/**
	 * Items under each of their type ids; an item with ids {3, 7} is listed under both 3 and 7.
	 */
	private final IntKeyMultiMap<TradeItem> itemsByTypeIds;
	/**
	 * SHIP items by ship identifier, searched by findShipMatch; CCU items go to the bucket index
	 * instead.
	 */
	private final Multimap<Integer, TradeItem> itemsBySlot;
	/**
	 * All held items in insertion order, handed out read-only by allItems.
	 */
	private final List<TradeItem> items = new ArrayList<>();

	/**
	 * Adds every item group of one owner on top of the base's items.
	 */
	private ImportIndex(ImportIndex base, ItemsByOwner itemsByOwner, ShipCollection ships) {
		super(base.owner, base);
		this.itemsByKey = new HashListMultiMap<>(base.itemsByKey);
		this.itemsByTypeIds = new IntKeyMultiMap<>(base.itemsByTypeIds);
		this.itemsBySlot = new HashListMultiMap<>(base.itemsBySlot);

		this.items.addAll(base.items);
		indexAll(itemsByOwner, ships.getIndex());
	}

	/**
	 * Drops one owner's items from the new index.
	 */
	private ImportIndex(ImportIndex base, String owner) {
		super(base.owner, base);
		this.itemsByKey = new HashListMultiMap<>(base.itemsByKey);
		this.itemsByTypeIds = new IntKeyMultiMap<>(base.itemsByTypeIds);
		this.itemsBySlot = new HashListMultiMap<>(base.itemsBySlot);

		this.items.addAll(base.items);
		removeKey(owner);
	}

	/**
	 * Keys are removed one by one; removeKey does nothing for a key with no items.
	 */
	private ImportIndex(ImportIndex base, Collection<String> keys) {
		super(base.owner, base);
		this.itemsByKey = new HashListMultiMap<>(base.itemsByKey);
		this.itemsByTypeIds = new IntKeyMultiMap<>(base.itemsByTypeIds);
		this.itemsBySlot = new HashListMultiMap<>(base.itemsBySlot);

		this.items.addAll(base.items);
		for (String key : keys) {
			removeKey(key);
		}
	}

	/**
	 * One ship name index serves every group.
	 */
	private ImportIndex(ImportIndex base, Collection<ItemsByOwner> itemsByOwners, ShipCollection ships) {
		super(base.owner, base);
		this.itemsByKey = new HashListMultiMap<>(base.itemsByKey);
		this.itemsByTypeIds = new IntKeyMultiMap<>(base.itemsByTypeIds);
		this.itemsBySlot = new HashListMultiMap<>(base.itemsBySlot);

		this.items.addAll(base.items);
		NameIndex shipIndex = ships.getIndex();
		for (ItemsByOwner itemsByOwner : itemsByOwners) {
			indexAll(itemsByOwner, shipIndex);
		}
	}

	private ImportIndex(Logger owner) {
		super(owner);
		this.itemsByKey = new HashListMultiMap<>();
		this.itemsByTypeIds = new IntKeyMultiMap<>();
		this.itemsBySlot = new HashListMultiMap<>();
	}

	/**
	 * An empty group returns base itself, so no copy is made.
	 */
	public static ImportIndex withItems(ImportIndex base, ItemsByOwner itemsByOwner, ShipCollection ships) {
		if (itemsByOwner.isEmpty()) {
			return base;
		} else {
			return new ImportIndex(base, itemsByOwner, ships);
		}
	}

	/**
	 * itemsFor gives null for an owner with no items, and then base is returned unchanged.
	 */
	public static ImportIndex withKey(ImportIndex base, String key) {
		List<TradeItem> items = base.itemsFor(key);
		if (items != null) {
			return new ImportIndex(base, key);
		} else {
			return base;
		}
	}

	/**
	 * An empty key list returns base; any other list builds a new index even if none of its keys
	 * is held.
	 */
	public static ImportIndex withKeys(ImportIndex base, Collection<String> keys) {
		if (keys.isEmpty()) {
			return base;
		} else {
			return new ImportIndex(base, keys);
		}
	}

	public static ImportIndex withItemList(ImportIndex base, Collection<ItemsByOwner> list, ShipCollection ships) {
		if (list.isEmpty()) {
			return base;
		} else {
			return new ImportIndex(base, list, ships);
		}
	}

	/**
	 * Starts an empty index with no base.
	 */
	public static ImportIndex create(Logger owner) {
		return new ImportIndex(owner);
	}

	private void indexAll(ItemsByOwner itemsByOwner, NameIndex ships) {
		for (Collection<TradeItem> items : itemsByOwner.values()) {
			importAll(items, ships);
		}
	}

	/**
	 * correctShipNames may return null, which skips the item; a FormatException is logged and the
	 * loop goes on, so one bad item doesn't stop the rest.
	 */
	private void importAll(Collection<TradeItem> items, NameIndex ships) {
		for (TradeItem item : items) {
			try {
				item = ShipNameUtils.correctShipNames(this.owner, item, ships);
				if (item != null) {
					importItem(item);
				}
			} catch (FormatException e) {
				this.owner.log(LogLevel.WARNING, TAG, "Invalid import item: ", e);
			}
		}
	}

	/**
	 * Removes every item of the owner from the slot or bucket index, the type-id map and the flat
	 * list. removeAllFor removes one entry per id.
	 */
	private void removeKey(String owner) {
		List<TradeItem> items = this.itemsByKey.remove(owner);
		if (items != null) {
			for (TradeItem item : items) {
				unindexItem(item);
				this.itemsByTypeIds.removeAllFor(item.getIds(), item);
				CollectionUtil.removeIdentical(this.items, item);
			}
		}
	}

	/**
	 * Only SHIP and CCU items are stored; any other type is logged and dropped.
	 */
	private void importItem(TradeItem item) throws FormatException {
		switch (item.getType()) {
			case SHIP:
				importShip(item);
				break;
			case CCU:
				importCcu(item);
				break;
			default:
				this.owner.log(LogLevel.WARNING, TAG, "Unhandled item type: " + item.getType());
				break;
		}
	}

	/**
	 * Splitting first leaves the owner's held items without any incoming id, so after the merge
	 * each of those ids belongs to only one item of this owner.
	 */
	private void importCcu(TradeItem item) throws FormatException {
		Set<Integer> ids = item.getIds();
		if (!CollectionUtils.isEmpty(ids)) {
			importMatches(item.getOwner(), ids);
		}
		// A match found in the bucket is taken out before merging, so it isn't stored twice.
		TradeItem match = findMatch(item);
		if (match != null) {
			removeItem(match);
			item = mergeItems(match, item);
		}
		addIndexed(item);
	}


	/**
	 * Same steps as importCcu, but the match is looked up in the slot map.
	 */
	private void importShip(TradeItem ship) throws FormatException {
		Set<Integer> ids = ship.getIds();
		if (!CollectionUtils.isEmpty(ids)) {
			importMatches(ship.getOwner(), ids);
		}
		TradeItem match = findShipMatch(ship);
		if (match != null) {
			removeItem(match);
			ship = mergeItems(match, ship);
		}
		addIndexed(ship);
	}

	/**
	 * Removes one occurrence of item from the key map, its type index, the type-id entries and the
	 * flat list.
	 */
	private void removeItem(TradeItem item) {
		// Removes one occurrence from the owner's list; the type and id stores are cleared one
		// occurrence at a time as well.
		this.itemsByKey.removeValue(item.getOwner(), item, 1);
		unindexItem(item);
		this.itemsByTypeIds.removeAllFor(item.getIds(), item);
		CollectionUtil.removeIdentical(this.items, item);
	}

	/**
	 * Mirrors indexByType: ships leave the slot map, CCUs leave the bucket index through remove.
	 */
	private void unindexItem(TradeItem item) {
		switch (item.getType()) {
			case SHIP:
				unindexShip(item);
				break;
			case CCU:
				remove(item);
				break;
			default:
				this.owner.log(LogLevel.WARNING, TAG, "Unhandled item type: " + item.getType());
				break;
		}
	}

	private void unindexShip(TradeItem item) {
		this.itemsBySlot.removeValue(item.getShipIdentifier(), item, 1);
	}

	/**
	 * SHIP goes into the slot map, CCU into the bucket index at its sorted place.
	 */
	private void indexByType(TradeItem item) {
		switch (item.getType()) {
			case SHIP:
				indexShip(item);
				break;
			case CCU:
				insertSorted(item);
				break;
			default:
				this.owner.log(LogLevel.WARNING, TAG, "Unhandled item type: " + item.getType());
				break;
		}
	}

	private void indexShip(TradeItem item) {
		this.itemsBySlot.put(item.getShipIdentifier(), item);
	}

	/**
	 * Collects the owner's held items that share any incoming id and replaces each with a copy
	 * keeping only its other ids. Example: a held item with ids {1, 2, 3} and quantity 3 meets
	 * incoming ids {2}; it is removed and a split with ids {1, 3} and quantity 3 - 1 = 2 is added.
	 * A held item whose ids are all incoming is removed with no split.
	 */
	private void importMatches(String owner, Set<Integer> ids) throws FormatException {
		ImportKeyFilter filter = new ImportKeyFilter(owner);
		// UniqueList keeps an item found under several ids from being split twice.
		UniqueList<TradeItem> replacements = new UniqueList<>();
		for (int id : ids) {
			List<TradeItem> matches = this.itemsByTypeIds.getFiltered(id, filter);
			if (matches != null) {
				replacements.addAll(matches);
			}
		}
		if (!replacements.isEmpty()) {
			// replace items of this type with split versions
			for (int i = 0, limit = replacements.size(); i < limit; i++) {
				TradeItem replacement = replacements.get(i);
				removeItem(replacement);

				Set<Integer> replacedIds = replacement.getIds();
				Set<Integer> remainingIds = SetUtil.difference(replacedIds, ids);
				if (remainingIds != null && !remainingIds.isEmpty()) {
					TradeItem.TradeItemBuilder builder = new TradeItem.TradeItemBuilder(replacement);
					builder.setIds(remainingIds);

					if (replacement.hasQuantity()) {
						// Quantity falls by the number of ids taken away; an item without a
						// quantity keeps what the builder copied.
						int removed = replacedIds.size() - remainingIds.size();
						builder.setQuantity(replacement.getQuantity() - removed);
					}
					TradeItem split = builder.build();
					addIndexed(split);
				}
			}
		}
	}

	/**
	 * Fills the same four stores that removeItem clears, in the same order.
	 */
	private void addIndexed(TradeItem item) {
		this.itemsByKey.put(item.getOwner(), item);
		indexByType(item);
		this.itemsByTypeIds.putAllFor(item.getIds(), item);
		this.items.add(item);
	}

	/**
	 * Returns the first item in the bucket for the same source ship and ship id that also has
	 * equal flags, owner and melt price, or null.
	 */
	private TradeItem findMatch(TradeItem item) {
		List<TradeItem> itemList = getItems(item.getSourceShipId(), item.getShipId());
		if (itemList != null) {
			for (TradeItem superItem : itemList) {
				if (superItem.getFlags() != item.getFlags()) continue;
				if (!superItem.getOwner().equals(item.getOwner())) continue;
				if (superItem.getMeltPrice() != item.getMeltPrice()) continue;

				return superItem;
			}
		}
		return null;
	}

	/**
	 * Returns the first ship in the same slot with equal flags, source ship id, insurance, owner
	 * and melt price, or null.
	 */
	private TradeItem findShipMatch(TradeItem item) {
		List<TradeItem> ships = this.itemsBySlot.get(item.getShipIdentifier());
		if (ships != null) {
			for (TradeItem ship : ships) {
				if (ship.getFlags() != item.getFlags()) continue;
				if (ship.getSourceShipId() != item.getSourceShipId()) continue;
				if (ship.getInsurance() != item.getInsurance()) continue;
				if (!ship.getOwner().equals(item.getOwner())) continue;
				if (ship.getMeltPrice() != item.getMeltPrice()) continue;

				return ship;
			}
		}
		return null;
	}

	/**
	 * Read-only view of the owner's items, or null when the owner has none.
	 */
	public List<TradeItem> itemsFor(String owner) {
		List<TradeItem> items = this.itemsByKey.get(owner);
		if (items != null) {
			// don't let accidental writes through
			return Collections.unmodifiableList(items);
		} else {
			return null;
		}
	}

	public Set<String> keys() {
		return Collections.unmodifiableSet(this.itemsByKey.keySet());
	}

	public Collection<TradeItem> allItems() {
		return Collections.unmodifiableList(this.items);
	}

	/**
	 * True when no SHIP item is held; CCU items don't count.
	 */
	public boolean hasNoShips() {
		return this.itemsBySlot.isEmpty();
	}

	/**
	 * Read-only list of items carrying this type id, or null.
	 */
	public List<TradeItem> itemsByType(int typeId) {
		return this.itemsByTypeIds.get(typeId);
	}

	public List<TradeItem> shipsForSlot(int slot) {
		List<TradeItem> ships = this.itemsBySlot.get(slot);
		if (ships != null) {
			// don't let accidental writes through
			return Collections.unmodifiableList(ships);
		} else {
			return null;
		}
	}

	/**
	 * Starts from existing, so its other fields are kept; ids become the union of both sets and
	 * quantities are combined by sumUnlessUnknown.
	 */
	private static TradeItem mergeItems(TradeItem existing, TradeItem imported) throws FormatException {
		TradeItem.TradeItemBuilder builder = new TradeItem.TradeItemBuilder(existing);
		// values should match some other way, else this wound not have been called
		builder.setIds(SetUtil.union(existing.getIds(), imported.getIds()));
		builder.setQuantity(TradeItem.sumUnlessUnknown(existing.getQuantity(), imported.getQuantity()));
		return builder.build();
	}

	/**
	 * Accepts only items of one owner, so importMatches never splits another owner's items.
	 */
	private static final class ImportKeyFilter implements Mapper<TradeItem, Boolean> {
		private final String key;

		ImportKeyFilter(String key) {
			this.key = key;
		}

		@Override
		public Boolean apply(TradeItem value) {
			return value.getOwner().equals(this.key);
		}
	}
}
