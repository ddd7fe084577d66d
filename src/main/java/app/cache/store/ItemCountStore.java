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
	int countItem(TradeItem item, boolean value);

	int countItems(Set<Integer> ids);

	int countItemsWithPrice(Set<Integer> ids, double price, PriceProvider provider);

	int countItemsFrom(Set<Integer> ids, IdSetProvider provider);

	SellItem getSellItem(int id);

	Double getPrice(TradeItem sellItem);

	List<SellItem> queryItems(CompositeFilter<SellItem> filter, Ordering<SellItem> order);

	void setCompletionCallback(ItemCountStore.CompletionCallback callback);

	void setProgressCallback(ItemCountStore.ProgressCallback callback);

	void setResultCallback(ItemCountStore.ResultCallback callback);

	boolean updateSellPrice(int id, double price, int availability);

	boolean updateItem(TradeItem item, String name, Double cost, Integer count);

	boolean loadFile(File file);

	boolean loadWithSource(String cache, String list, AccessTokenSource source, ItemIdProvider ids);

	int removeItems(Set<Integer> ids);

	boolean deleteFile(File file);

	int countChanged(Set<Integer> ids);

	int countDeleted(Set<Integer> ids);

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
