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
 * Edits, counts and prices sale items; sync results, saves and loads are reported through the
 * callbacks set here.
 */
public interface ItemCountStore {
	int countForShip(TradeItem item, boolean value);

	int undoAdds(Set<Integer> ids);

	int shiftPrices(Set<Integer> ids, double delta, PriceProvider provider);

	int removeMissingPledges(Set<Integer> ids, IdSetProvider provider);

	SellItem getShipById(int id);

	Double getSellPrice(TradeItem sellItem);

	List<SellItem> queryShips(CompositeFilter<SellItem> filter, Ordering<SellItem> order);

	void setCompletionCallback(ItemCountStore.CompletionCallback callback);

	void setProgressCallback(ItemCountStore.ProgressCallback callback);

	void setResultCallback(ItemCountStore.ResultCallback callback);

	boolean updateById(int id, double price, int availability);

	boolean updateShip(TradeItem item, String name, Double cost, Integer count);

	boolean load(File file);

	boolean sync(String cache, String list, AccessTokenSource source, ItemIdProvider ids);

	int deleteItems(Set<Integer> ids);

	boolean save(File file);

	int revertChanges(Set<Integer> ids);

	int undoDeletes(Set<Integer> ids);

	boolean isLoaded();

	/**
	 * Receives the Loadout of a finished sync, or the error code of a failed one.
	 */
	public static interface ResultCallback {
		void onResult(Loadout cache);
		void onSyncFailed(int errorCode);
	}

	/**
	 * Reports the end of a save: failed with an error code, or done.
	 */
	public static interface ProgressCallback {
		void onSaveFailed(int errorCode);
		void onSaved();
	}

	/**
	 * Reports the end of a load: failed with an error code, or completed.
	 */
	public static interface CompletionCallback {
		void onLoadFailed(int errorCode);
		void onCompleted();
	}
}
