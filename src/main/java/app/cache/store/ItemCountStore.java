package app.cache.store;

import app.collect.order.Ordering;
import app.data.filter.CompositeFilter;
import app.model.IdSetProvider;
import app.model.ItemIdProvider;
import app.model.Loadout;
import app.model.PriceProvider;
import app.model.SellItem;
import app.model.TradeItem;
import app.remote.source.AccessTokenSource;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Counts, prices and updates sale items; results, progress and completion are reported through the
 * callbacks set here.
 */
public interface ItemCountStore {
	int countForShip(TradeItem item, boolean value);

	int countItems(Set<Integer> ids);

	int countWeighted(Set<Integer> ids, double price, PriceProvider provider);

	int countExcluded(Set<Integer> ids, IdSetProvider provider);

	SellItem getShipById(int id);

	Double getShipRatio(TradeItem sellItem);

	List<SellItem> queryShips(CompositeFilter<SellItem> filter, Ordering<SellItem> order);

	void setCompletionCallback(ItemCountStore.CompletionCallback callback);

	void setProgressCallback(ItemCountStore.ProgressCallback callback);

	void setResultCallback(ItemCountStore.ResultCallback callback);

	boolean updateById(int id, double price, int availability);

	boolean updateShip(TradeItem item, String name, Double cost, Integer count);

	boolean load(File file);

	boolean sync(String cache, String list, AccessTokenSource source, ItemIdProvider ids);

	int sumByIds(Set<Integer> ids);

	boolean save(File file);

	int countItemsInverse(Set<Integer> ids);

	int countMatching(Set<Integer> ids);

	boolean isLoaded();

	/**
	 * Receives a loaded Loadout and a result count.
	 */
	public static interface ResultCallback {
		void onResult(Loadout cache);
		void onResultCount(int count);
	}

	/**
	 * Reports progress of a running operation, or that it was cancelled.
	 */
	public static interface ProgressCallback {
		void onProgress(int progress);
		void onCancelled();
	}

	/**
	 * Reports a count change and the end of an operation.
	 */
	public static interface CompletionCallback {
		void onCountChanged(int count);
		void onCompleted();
	}
}
