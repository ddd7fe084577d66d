/*
 * Keeps traded items per owner in an ImportIndex and mirrors each owner to a ".hangar" file in one
 * directory, through the AssetLoader given by setStorage, which must be set before any file call.
 * startLoad reads every matching file through one BatchingListener. When the batch ends, deliver
 * posts a MapFlushTask so onSaveFinished merges the results on the scheduler, marks the store
 * loaded and tells the listener. Edits such as addData, renameHangar and removal first replace the
 * index with a new ImportIndex from its factories, then write or delete files. Queries run on
 * itemCache, whose IndexSource is built over this store as its IndexHolder.
 */
package app.cache.store;

import app.cache.index.ImportIndex;
import app.cache.loader.BatchSink;
import app.cache.loader.BatchingListener;
import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.cache.loader.ValueBatchingListener;
import app.collect.order.Ordering;
import app.data.filter.CompositeFilter;
import app.model.ItemsByOwner;
import app.model.NodeSerializable;
import app.model.TradeItem;
import app.search.AssetLoader;
import app.source.HangarFilter;
import app.source.IndexSource;
import app.source.SourceQuery;
import app.util.LogLevel;
import app.util.Logger;
import app.util.TaskScheduler;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FileHangarStore implements HangarStore, IndexSource.IndexHolder,
	BatchSink<File, ItemsByOwner> {
	/**
	 * Package-visible because SaveHangarLogger logs under the same tag.
	 */
	static final String logTag = "g";

	private final ShipCollection settings;
	private final TaskScheduler executor;
	private AssetLoader storage;
	final Logger logger;
	private HangarStoreListener listener;
	private final SourceQuery<TradeItem> itemCache;
	private ImportIndex index;
	private final File directory;
	/**
	 * Non-null while a startLoad batch is in flight; onSaveFinished clears it, and startLoad
	 * checks it so a second batch is not started.
	 */
	private BatchingListener<File, NodeSerializable, ItemsByOwner> pendingRequests;
	private boolean loaded;

	public FileHangarStore(Logger logger, TaskScheduler executor, ShipCollection itemStore, File directory) {
		this.logger = logger;
		this.executor = executor;
		this.settings = itemStore;
		this.itemCache = new SourceQuery<>(new IndexSource(this));
		this.index = ImportIndex.create(logger);
		this.directory = directory;
	}

	private ListenerHandle<File, Boolean> deleteHangar(String owner, ResultListener<File, Boolean> l) {
		File file = hangarFile(owner);
		return this.storage.deleteFile(file, l);
	}

	private ListenerHandle<File, Boolean> saveHangarWithItem(String hangar, ItemsByOwner index, ResultListener<File, Boolean> l) {
		File file = hangarFile(hangar);
		return this.storage.writeFile(file, index, l);
	}

	/**
	 * Writes one file per owner name, each rebuilt from the current index field, so an owner's
	 * file holds all of its items and not only the ones just added.
	 */
	private void saveHangars(ImportIndex index, Set<String> updates) {
		for (String s : updates) {
			saveHangarWithItem(s, ItemsByOwner.ofOwner(this.index, s), new SaveHangarLogger(this));
		}
	}

	/**
	 * Runs from MapFlushTask once the load batch ends. Files that loaded are merged even when
	 * others failed; any error turns the report into onError(0) instead of onComplete.
	 */
	final void onSaveFinished(Map<File, ItemsByOwner> saved, Map<File, Integer> errors) {
		this.pendingRequests = null;
		this.index = ImportIndex.withItemList(this.index, saved.values(), this.settings);
		this.loaded = true;
		if (this.listener != null) {
			if (errors.isEmpty()) {
				this.listener.onComplete();
			} else {
				this.listener.onError(0);
			}
		}
	}

	/**
	 * For example, owner "alpha" maps to directory/alpha.hangar; loading, writing, renaming and
	 * deleting all use this mapping.
	 */
	private File hangarFile(String owner) {
		return new File(this.directory, owner + ".hangar");
	}

	@Override
	public ValueBatchingListener<File, Boolean> removeOwnerItemsAsync(Collection<String> owners, BatchSink<File, Boolean> query) {
		// The owners leave the index at once, before their files are gone. An empty collection
		// still passes through here, then null is returned and nothing is deleted.
		this.index = ImportIndex.withKeys(this.index, owners);
		if (!owners.isEmpty()) {
			ValueBatchingListener<File, Boolean> listener = new ValueBatchingListener<>(true);
			for (String s : owners) {
				// The batching listener is both the callback of each delete and the holder of its
				// handle; the sink is attached only after every delete is registered.
				listener.register(deleteHangar(s, listener));
			}
			listener.attachSink(query);
			return listener;
		}
		return null;
	}

	@Override
	public ListenerHandle<File, Boolean> renameHangar(String name, String name2, ResultListener<File, Boolean> listener) {
		// Rejected when the names match or the new name already has a hangar in the index; the
		// caller then gets onFailure for the old file with code 0, and a null handle.
		if (!name.equals(name2) && !this.index.keys().contains(name2)) {
			ItemsByOwner items = ItemsByOwner.ofOwnerAs(this.index, name, name2);
			// The index gains the copy under the new name now; the old owner is dropped only after
			// the write succeeds, through RenameCompletionListener.
			this.index = ImportIndex.withItems(this.index, items, this.settings);
			return saveHangarWithItem(name2, items, new RenameCompletionListener(this, name, listener));
		} else {
			listener.onFailure(hangarFile(name), 0);
			return null;
		}
	}

	@Override
	public List<TradeItem> queryItems(CompositeFilter<TradeItem> filter, Ordering<TradeItem> order) {
		return this.itemCache.query(filter, order);
	}

	@Override
	public void setListener(HangarStoreListener listener) {
		this.listener = listener;
	}

	public void setStorage(AssetLoader storage) {
		this.storage = storage;
	}

	@Override
	public void removeOwnerItems(String owner) {
		this.index = ImportIndex.withKey(this.index, owner);
		// The index change stays even if the delete fails; the outcome is only logged.
		deleteHangar(owner, new RemoveHangarLogger(this.logger));
	}

	@Override
	public void addData(Collection<ItemsByOwner> items) {
		this.index = ImportIndex.withItemList(this.index, items, this.settings);
		Set<String> keys = new HashSet<>();
		for (ItemsByOwner owner : items) {
			// Gathered into a HashSet, so an owner found in several collections is written once.
			keys.addAll(owner.keySet());
		}
		saveHangars(this.index, keys);
	}

	@Override
	public void deliver(Map<File, ItemsByOwner> files, Map<File, Integer> errors) {
		this.executor.submit(new MapFlushTask(this, files, errors));
	}

	@Override
	public File getOwnerHangarFile(String name) {
		// Only the index is checked, not whether the file exists on disk.
		if (this.index.itemsFor(name) != null) return hangarFile(name);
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
		if (this.loaded) return false;
		// True while a batch is running; a repeated call starts no new requests.
		if (this.pendingRequests != null) return true;
		this.pendingRequests = new BatchingListener<>(true);
		// File.listFiles returns null when the path is not a readable directory; then no loads are
		// requested, but the batch is still attached.
		File[] files = this.directory.listFiles( HangarFilter.filter);
		if (files != null) {
			for (File file : files) {
				ListenerHandle<File, NodeSerializable> handle = this.storage.loadFileObject(
					file, new ItemsByOwner.ItemsByOwnerDeserializer( this.logger), this.pendingRequests);
				this.pendingRequests.register(handle);
			}
		}
		// Attached only after every load is registered, with this store as the sink whose deliver
		// receives the loaded and failed maps.
		this.pendingRequests.attachSink(this);
		return true;
	}

	/**
	 * Logs the outcome of deletes started by removeOwnerItems, which also removes the old owner
	 * after a rename.
	 */
	private static final class RemoveHangarLogger implements ResultListener<File, Boolean> {
		private final Logger logger;

		RemoveHangarLogger(Logger logger) {
			this.logger = logger;
		}

		@Override
		public void onFailure(File file, int errorCode) {
			this.logger.log(LogLevel.ERROR, logTag, "remove hangar failed: " + file + " with error code: " + errorCode);
		}

		@Override
		public void onSuccess(File file, Boolean result) {
			this.logger.log(LogLevel.INFO, logTag, "remove hangar complete: " + file + " with status: " + result);
		}
	}
}
