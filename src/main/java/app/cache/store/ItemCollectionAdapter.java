/*
 * Presents the manager's sell items as a Source. getAll returns the values of the manager's index
 * field as read at call time, so a replaced index is picked up on the next call.
 */
package app.cache.store;

import app.model.SellItem;
import app.source.Source;

import java.util.Collection;

class ItemCollectionAdapter implements Source<SellItem> {
	final SellerItemsManager cache;

	ItemCollectionAdapter(SellerItemsManager cache) {
		this.cache = cache;
	}

	@Override
	public int getKindCount() {
		return 0;
	}

	@Override
	public Collection<SellItem> getByKind(int kind) {
		return null;
	}

	@Override
	public Collection<SellItem> findByName(String query) {
		return null;
	}

	@Override
	public void fillByKind(int kind, Collection<SellItem> result) {

	}

	@Override
	public Collection<SellItem> getAll() {
		return this.cache.index.values();
	}

	@Override
	public void fillByCategory(int category, Collection<SellItem> result) {

	}
}
