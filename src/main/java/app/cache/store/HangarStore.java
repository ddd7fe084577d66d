/*
 * Contract for a store of traded items grouped by owner hangar, which FileHangarStore and
 * StreamHangarCache implement. It covers removal and rename with per-file results, filtered
 * queries, bulk adds and per-owner file lookup. startLoad begins a load, and HangarStoreListener
 * reports how it ends.
 */
package app.cache.store;

import app.cache.index.ImportIndex;
import app.cache.loader.BatchSink;
import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.cache.loader.ValueBatchingListener;
import app.collect.order.Ordering;
import app.data.filter.CompositeFilter;
import app.model.ItemsByOwner;
import app.model.TradeItem;

import java.io.File;
import java.util.Collection;
import java.util.List;

public interface HangarStore {
	ValueBatchingListener<File, Boolean> removeOwnerItemsAsync(Collection<String> owners,
																		   BatchSink<File, Boolean> sink);

	ListenerHandle<File, Boolean> renameHangar(String oldName, String newName,
																   ResultListener<File, Boolean> listener);

	List<TradeItem> queryItems(CompositeFilter<TradeItem> filter,
											   Ordering<TradeItem> comparator);

	void setListener(HangarStore.HangarStoreListener listener);

	void removeOwnerItems(String owner);

	void addData(Collection<ItemsByOwner> data);

	File getOwnerHangarFile(String owner);

	ImportIndex getIndex();

	boolean isLoaded();

	boolean startLoad();

	/**
	 * Told when a load ends: onComplete on success, onError with a code otherwise; FileHangarStore
	 * passes 0 when any file failed.
	 */
	interface HangarStoreListener {
		void onComplete();
		void onError(int errorCode);
	}
}
