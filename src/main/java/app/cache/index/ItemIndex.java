/*
 * Holds the inventories of all sellers and indexes their trade items: ships by ship identifier,
 * upgrades in the bucket index. The data constructor takes the sellers' map and, for each
 * inventory, keeps only items whose ship names pass the check against the ship name index,
 * indexing each kept item during that same filter pass. Reads then go through the per-seller map
 * or the ship id map.
 */
package app.cache.index;

import app.cache.store.ShipCollection;
import app.hangar.names.ShipNameUtils;
import app.model.Inventory;
import app.model.SellerCollection;
import app.model.TradeItem;
import app.util.HashListMultiMap;
import app.util.LogLevel;
import app.util.Logger;
import app.util.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemIndex extends BucketIndex {
	private static final String TAG = "d";

	private final Multimap<Integer, TradeItem> byShipId;
	private final Map<String, Inventory> shipsByKey;

	public ItemIndex(Logger context) {
		super(context);
		this.byShipId = new HashListMultiMap<>();
		this.shipsByKey = new HashMap<>();
	}

	/**
	 * Filtering runs once, here; rejected items are removed from their inventories.
	 */
	public ItemIndex(Logger context, SellerCollection data, ShipCollection ships) {
		super(context);
		this.byShipId = new HashListMultiMap<>();
		this.shipsByKey = data.getSellers();

		applyFilter(ships.getIndex());
	}

	public Collection<TradeItem> itemsFor(String objectKey) {
		Inventory ships = this.shipsByKey.get(objectKey);
		if (ships != null) {
			return ships.getItems();
		} else {
			return null;
		}
	}

	public Inventory shipFor(String objectKey) {
		return this.shipsByKey.get(objectKey);
	}

	/**
	 * Sized by countItems first, so the list is filled without growing.
	 */
	public List<TradeItem> allItems() {
		List<TradeItem> all = new ArrayList<>(countItems());
		for (Inventory inventory : this.shipsByKey.values()) {
			all.addAll(inventory.getItems());
		}
		return all;
	}

	public Collection<Inventory> allShips() {
		return this.shipsByKey.values();
	}

	/**
	 * Sums inventory sizes; each call walks every inventory.
	 */
	public int countItems() {
		int count = 0;
		for (Inventory inventory : this.shipsByKey.values()) {
			count += inventory.getItems().size();
		}
		return count;
	}

	private void indexShip(TradeItem item) {
		this.byShipId.put(item.getShipIdentifier(), item);
	}

	public List<TradeItem> itemsForId(int id) {
		List<TradeItem> items = this.byShipId.get(id);
		if (items != null) {
			return Collections.unmodifiableList(items);
		} else {
			return null;
		}
	}

	private void applyFilter(NameIndex index) {
		ShipSellVisitor filter = new ShipSellVisitor(index);
		for (Inventory ships : this.shipsByKey.values()) {
			ships.retainMatching(filter);
		}
	}

	private final class ShipSellVisitor implements Inventory.ItemFilter {
		private final NameIndex nameIndex;

		private ShipSellVisitor(NameIndex nameIndex) {
			this.nameIndex = nameIndex;
		}

		@Override
		public boolean matches(TradeItem item) {
			// Items failing the name check are rejected and not indexed; accepted items of other
			// types stay in the inventory but are only logged.
			if (ShipNameUtils.checkShipNames(ItemIndex.this.owner, item, this.nameIndex)) {
				switch (item.getType()) {
					case SHIP:
						indexShip(item);
						break;
					case CCU:
						insertSorted(item);
						break;
					default:
						ItemIndex.this.owner.log(LogLevel.WARNING, TAG,
								"Unhandled ship sell type: " + item.getType());
						break;
				}
				return true;
			} else {
				return false;
			}
		}


	}
}
