/*
 * Loads the traded items of one named hangar from a stream opened by StreamOpener and serves
 * filtered queries over them. startLoad opens the stream and hands it to AssetLoader.readStream
 * with this object as the listener. onSuccess and onFailure post InputLoadTask or InputStateTask
 * to the scheduler, and these call onLoadComplete or onLoadError there. Queries go through
 * itemCache, whose IndexSource is built over this object as its IndexHolder.
 */
package app.cache.store;

import app.cache.index.ImportIndex;
import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.cache.loader.ValueBatchingListener;
import app.cache.loader.BatchSink;
import app.collect.order.Ordering;
import app.data.filter.CompositeFilter;
import app.model.ItemsByOwner;
import app.model.NodeSerializable;
import app.model.TradeItem;
import app.search.AssetLoader;
import app.source.IndexSource;
import app.source.SourceQuery;
import app.util.LogLevel;
import app.util.Logger;
import app.util.StreamOpener;
import app.util.TaskScheduler;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public final class StreamHangarCache implements HangarStore, IndexSource.IndexHolder,
	ResultListener<InputStream, NodeSerializable> {
	private static final String logTag = "c";

	private final Logger logger;
	private final TaskScheduler executor;
	private final ShipCollection itemStore;
	private final AssetLoader storage;
	private final StreamOpener fileStore;
	private final String hangarName;
	private final SourceQuery<TradeItem> itemCache;
	private ImportIndex index;
	/**
	 * Non-null while a read is in flight; both load outcomes clear it.
	 */
	private ListenerHandle<InputStream, NodeSerializable> pendingRequest;
	private boolean loaded;
	private HangarStoreListener listener;

	public StreamHangarCache(Logger logger, TaskScheduler executor,
							 ShipCollection itemStore, AssetLoader storage,
							 StreamOpener fileStore, String input) {
		this.logger = logger;
		this.executor = executor;
		this.itemStore = itemStore;
		this.storage = storage;
		this.fileStore = fileStore;
		this.hangarName = input;
		this.itemCache = new SourceQuery<>(new IndexSource(this));
		this.index = ImportIndex.create(logger);
	}

	/**
	 * Leaves loaded false and clears the request, so a later startLoad opens the stream again.
	 */
	void onLoadError(int code) {
		this.pendingRequest = null;
		this.loaded = false;
		HangarStoreListener l = this.listener;
		if (l != null) {
			l.onError( code );
		}
	}

	void onLoadComplete(ItemsByOwner elements) {
		this.pendingRequest = null;
		// Builds a new index from the current one plus these items, and sets loaded before the
		// listener is told, so it sees both.
		this.index = ImportIndex.withItems(this.index, elements, this.itemStore);
		this.loaded = true;
		HangarStoreListener l = this.listener;
		if (l != null) {
			l.onComplete();
		}
	}

	@Override
	public ValueBatchingListener<File, Boolean> removeOwnerItemsAsync(Collection<String> ignored, BatchSink<File, Boolean> sink) {
		this.logger.log(LogLevel.WARNING, logTag, "removeOwnerItems: not implemented");
		return null;
	}

	@Override
	public ListenerHandle<File, Boolean> renameHangar(String name, String name2, ResultListener<File, Boolean> listener) {
		this.logger.log(LogLevel.WARNING, logTag, "renameHangar: not implemented");
		return null;
	}

	public String getHangarName() {
		return this.hangarName;
	}

	@Override
	public List<TradeItem> queryItems(CompositeFilter<TradeItem> filter, Ordering<TradeItem> order) {
		return this.itemCache.query(filter, order);
	}

	@Override
	public void setListener(HangarStoreListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFailure(InputStream ignored, int code) {
		// Called by AssetLoader; the failure code moves to the scheduler, so loading state is
		// changed only there.
		this.executor.submit( new InputStateTask(this, code));
	}

	@Override
	public void onSuccess(InputStream ignored, NodeSerializable result) {
		// Like onFailure, the result is handed to the scheduler before any state changes.
		this.executor.submit( new InputLoadTask(this, result));
	}

	@Override
	public void removeOwnerItems(String item) {
		this.logger.log(LogLevel.WARNING, logTag, "removeOwnerItems: not implemented");
	}

	@Override
	public void addData(Collection<ItemsByOwner> items) {
		this.logger.log(LogLevel.WARNING, logTag, "addData: not implemented");
	}

	@Override
	public File getOwnerHangarFile(String name) {
		this.logger.log(LogLevel.WARNING, logTag, "getOwnerHangarFilename: not implemented");
		return null;
	}

	@Override
	public ImportIndex getIndex() {
		return this.index;
	}

	@Override
	public boolean isLoaded() {
		return this.loaded;
	}

	@Override
	public boolean startLoad() {
		// Returns false if already loaded or if the stream cannot be opened, and true when a read
		// starts or one is already pending.
		if (this.loaded) return false;
		if (this.pendingRequest != null) return true;
		// Opened by the hangar name given to the constructor.
		InputStream stream = this.fileStore.open(this.hangarName);
		if (stream != null) {
			this.pendingRequest = this.storage.readStream(
				stream, new ItemsByOwner.ItemsByOwnerDeserializer( this.logger), this);
			return true;
		}
		return false;
	}
}
