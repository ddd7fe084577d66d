/*
 * Source of TradeItems backed by a PageLoader, with a fixed count of 15 kinds. Lookups by kind,
 * name and category go to loader.index, read again on each call, so a replaced index is seen.
 * getAll returns loader.items directly.
 */
package app.cache.store;

import app.model.TradeItem;
import app.source.Source;

import java.util.Collection;

class ItemBucketSource implements Source<TradeItem> {
	final PageLoader loader;

	ItemBucketSource(PageLoader loader) {
		this.loader = loader;
	}

	@Override
	public int getKindCount() {
		return 15;
	}

	@Override
	public Collection<TradeItem> getByKind(int kind) {
		return this.loader.index.itemsForId(kind);
	}

	@Override
	public Collection<TradeItem> findByName(String name) {
		return this.loader.index.itemsFor(name);
	}

	@Override
	public void fillByKind(int kind, Collection<TradeItem> out) {
		this.loader.index.addGroupTo(kind, out);
	}

	@Override
	public Collection<TradeItem> getAll() {
		return this.loader.items;
	}

	@Override
	public void fillByCategory(int category, Collection<TradeItem> out) {
		this.loader.index.addAllIn(category, out);
	}
}
