package app.model;

import app.storage.bundle.Bundle2;
import app.storage.bundle.BundleUtils;
import app.util.LogLevel;
import app.util.Logger;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * A class that represents inventory of items sold by particular merchant.
 */
public final class Inventory implements NodeSerializable {
	/**
	 * Log tag for errors reported by InventoryLoader.
	 */
	private static final String TAG = "K";

	/**
	 * Profile of merchant that owns this inventory.
	 */
	private final Seller profile;
	/**
	 * Items stored in the inventory.
	 */
	private final Collection<TradeItem> items;
	/**
	 * Total value of the inventory.
	 */
	private double totalValue;

	// region constructor and initialization
	/**
	 * Create new {@link Inventory} instance that represents items sold by specified merchant.
	 *
	 * @param profile profile of the merchant this inventory of items is associated with
	 * @param items collection of items this inventory consist of
	 */
	public Inventory(Seller profile, Collection<TradeItem> items) {
		this.profile = profile;
		// The collection is stored as given, not copied, so retainMatching also removes from the
		// caller's collection, and it must support Iterator.remove.
		this.items = items;
		// totalValue is summed once here. After that only retainMatching updates it, so items
		// changed directly in the collection are not reflected.
		recomputeTotal();
	}

	/**
	 * Recompute the {@link #totalValue}.
	 */
	private void recomputeTotal() {
		// Example: items with total sell prices 2.5 and 4.0 give 6.5. An empty collection gives 0.
		double totalPrice = 0;
		for (TradeItem item : items) {
			totalPrice += item.getTotalSellPrice();
		}
		totalValue = totalPrice;
	}
	// endregion

	// region filtering
	/**
	 * Modifies current inventory by removing all items that do not match given {@code filter}.
	 *
	 * @param filter filter used to determine which items to keep in this inventory
	 */
	public void retainMatching(ItemFilter filter) {
		Iterator<TradeItem> iterator = items.iterator();
		while (iterator.hasNext()) {
			TradeItem item = iterator.next();
			// if this item does not match the filter, remove it from the inventory and deduct its value from the total
			if (!filter.matches(item)) {
				// Subtracting the removed item's price keeps totalValue equal to the sum of the
				// remaining items without a full recompute.
				totalValue -= item.getTotalSellPrice();
				iterator.remove();
			}
		}
	}
	// endregion

	// region storing and loading
	@Override
	public void writeTo(Bundle2 bundle, Bundle2.BundleFactory bundleFactory) {
		BundleUtils.putObject(bundle, bundleFactory, "profile", profile);
		// The keys "itemCount" and "item_" must match those read in InventoryLoader.readFrom.
		BundleUtils.putObjectList(bundle, bundleFactory, items, "itemCount", "item_");
	}

	/**
	 * Loader of {@link Inventory} instances.
	 * @see Bundle2
	 * @see Seller.SellerParser
	 * @see TradeItem.TradeItemDeserializer
	 */
	public static final class InventoryLoader implements NodeSerializable.NodeDeserializer {
		/**
		 * Logger to use for logging during loading process.
		 */
		private final Logger logger;
		/**
		 * Loader of items in the parsed inventory.
		 */
		private final TradeItem.TradeItemDeserializer itemLoader;
		/**
		 * Loader of merchant profile.
		 */
		private final app.model.Seller.SellerParser profileLoader;

		/**
		 * Create loader of inventories using specified logger.
		 *
		 * @param logger logger to use for logging during loading process
		 */
		public InventoryLoader(Logger logger) {
			this.logger = logger;
			profileLoader = new Seller.SellerParser(logger);
			itemLoader = new TradeItem.TradeItemDeserializer(logger);
		}

		/**
		 * @inheritDoc
		 */
		@Override
		public NodeSerializable readFrom(Bundle2 bundle2) {
			Seller profile = BundleUtils.getObject(bundle2, "profile", profileLoader);
			// Without a profile the whole inventory is rejected and no items are read.
			if (profile == null) {
				logger.log(LogLevel.ERROR, TAG, "Failed read seller profile");
				return null;
			}
			// 65536 is the bound passed for the stored item count.
			Collection<TradeItem> items = BundleUtils.getObjectList(bundle2, itemLoader, "itemCount", "item_",
					65536);
			return new Inventory(profile, items);
		}
	}
	// endregion

	// region getters
	/**
	 * @return profile of merchant associated with this inventory
	 */
	public Seller getProfile() {
		return profile;
	}

	/**
	 * @return unmodifiable collection of items in this inventory
	 */
	public Collection<TradeItem> getItems() {
		// Read-only view of the live collection, so later retainMatching removals show through it.
		return Collections.unmodifiableCollection(items);
	}
	// endregion

	/**
	 * Filter for items in inventory.
	 */
	public interface ItemFilter {
		/**
		 * Check if given {@code item} matches conditions described by this filter.
		 *
		 * @param item item to check if it matches this filter
		 * @return {@code true} when the {@code item} matches this filter, {@code false} otherwise
		 */
		boolean matches(TradeItem item);
	}
}
