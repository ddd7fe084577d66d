/*
 * Runs one batch of upgrade-path searches through a shared result cache and hands the combined
 * results to a listener via a scheduler. startLoading starts one cached request per query,
 * registers every returned handle with a ValueBatchingListener, and only then attaches this object
 * as the sink. deliver queues a LoadCallbackRunner on the dispatcher, which clears pendingBatch
 * and calls the listener. Only one batch can be pending at a time. The listener fires for a single
 * delivery and is then unset, so setListener must be called again before each load.
 */
package app.search;

import app.cache.loader.BatchSink;
import app.cache.loader.BatchingListener;
import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.cache.loader.SimpleLoadingCache;
import app.cache.loader.ValueBatchingListener;
import app.cache.store.HangarItemStore;
import app.cache.store.HangarStore;
import app.cache.store.ShipCollection;
import app.io.tasks.UpgradePathsTask;
import app.model.UpgradePath;
import app.search.ranking.SearchOptions;
import app.search.ranking.TopResults;
import app.util.Logger;
import app.util.TaskScheduler;

import java.util.List;
import java.util.Map;

public final class BatchLoader 
		implements BatchSink<UpgradePath, TopResults> {
	private final Logger context;
	private final SimpleLoadingCache<UpgradePath, TopResults> cache;
	private final ShipCollection options;
	private final HangarItemStore marketIndex;
	private final HangarStore hangarIndex;
	private final TaskScheduler dispatcher;
	private final SearchOptions searchOptions;
	/**
	 * The batch in flight, or null when idle; LoadCallbackRunner resets this and the listener on
	 * delivery, which is why both are package-visible.
	 */
	ValueBatchingListener<UpgradePath, TopResults> pendingBatch;
	BatchLoader.LoadListener listener;

	BatchLoader(Logger context, 
			SimpleLoadingCache<UpgradePath, TopResults> cache, 
			ShipCollection options, HangarItemStore marketIndex, 
			HangarStore hangarIndex,
			TaskScheduler queue, SearchOptions searchOptions) {
		this.context = context;
		this.cache = cache;
		this.options = options;
		this.marketIndex = marketIndex;
		this.hangarIndex = hangarIndex;
		this.dispatcher = queue;
		this.searchOptions = searchOptions;
	}

	/**
	 * Builds a task factory for one query, adding the hangar index and then the market index as
	 * rules only when the options enable them, and asks the cache for the result keyed by the
	 * query alone.
	 */
	private ListenerHandle<UpgradePath, TopResults> loadItem(
			UpgradePath searchQuery, SearchOptions options, 
			ResultListener<UpgradePath, TopResults> listener) {
		UpgradePathsTask.Factory factory = new UpgradePathsTask.Factory(
				this.context, this.options, options);
		if(options.searchInHangar) {
			factory.addRule(this.hangarIndex.getIndex());
		}
		if(options.searchInMarket) {
			factory.addRule(this.marketIndex.getIndex());
		}
		return this.cache.getAsync(searchQuery, factory, listener);
	}

	public void setListener(BatchLoader.LoadListener handler) {
		this.listener = handler;
	}

	@Override
	public void deliver(Map<UpgradePath, TopResults> results,
			Map<UpgradePath, Integer> positions) {
		this.dispatcher.submit(
				new LoadCallbackRunner(this, results, positions));
	}
	
	public void clearAll(boolean sync) {
		cancelPending(sync);
		this.dispatcher.clear();
	}

	/**
	 * Schedules the pending batch to flush on the dispatcher with delay 250 and drops the
	 * reference, so a later startLoading can begin a new batch.
	 */
	public void cancelPending(boolean sync) {
		BatchingListener batch = this.pendingBatch;
		if(batch != null) {
			batch.scheduleFlush(this.dispatcher, 250);
			this.pendingBatch = null;
		}
	}
	
	/**
	 * Returns false without starting anything when a batch is already pending or the list is null
	 * or empty.
	 */
	public boolean startLoading(List<UpgradePath> currentQueue) {
		if(this.pendingBatch == null && currentQueue != null 
				&& !currentQueue.isEmpty()) {
			this.pendingBatch = new ValueBatchingListener<>(
					currentQueue.size(), true);
			for(int i=0;i<currentQueue.size();i++) {
				UpgradePath searchQuery = currentQueue.get(i);
				this.pendingBatch.register(loadItem(searchQuery, 
						this.searchOptions, this.pendingBatch));
			}
			this.pendingBatch.attachSink(this);
			return true;
		} else {
			return false;
		}
	}

	public static interface LoadListener {

		void onLoaded(Map<UpgradePath, TopResults> results,
				Map<UpgradePath, Integer> positions);
		
	}
	
}
