/*
 * Read side of a hangar item store: a seller by name, filtered and ordered queries, loading a
 * hangar with per-item callbacks, and the index and loaded flag.
 */
package app.cache.store;

import app.cache.index.ItemIndex;
import app.collect.order.Ordering;
import app.data.filter.CompositeFilter;
import app.model.LoadPolicy;
import app.model.Seller;
import app.model.TradeItem;

import java.util.List;

public interface HangarItemStore {
	Seller getHangar(String name);

	List<TradeItem> queryItems(CompositeFilter<TradeItem> filter, Ordering<TradeItem> order);

	boolean loadHangar(String file, HangarItemStore.ItemLoadCallback callback);

	ItemIndex getIndex();

	boolean isLoaded();

	public static interface ItemLoadCallback {
		void onItemLoaded(LoadPolicy l, int index);
	}
}
