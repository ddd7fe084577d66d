/*
 * Loads seller item data from the network or from a cache file and keeps it in an ItemIndex used
 * for queries. With settings unlocked, loadPages fetches seller metadata when it has expired and
 * then the seller pages; a page result replaces the index and is written to the cache file. With
 * settings locked, or after a network step fails, loadFiles reads the cache file instead. Each
 * request handle stays non-null while its request runs, which blocks a duplicate request, and the
 * callbacks, run through the executor, clear it and report NETWORK or CACHE followed by FINAL.
 */
package app.cache.store;

import app.cache.index.ItemIndex;
import app.cache.loader.AsyncListenerAdapter;
import app.cache.loader.ListenerHandle;
import app.collect.order.Ordering;
import app.data.filter.CompositeFilter;
import app.loader.RemoteLoaders;
import app.model.Inventory;
import app.model.LoadPolicy;
import app.model.NodeSerializable;
import app.model.Seller;
import app.model.SellerCollection;
import app.model.TradeItem;
import app.search.AssetLoader;
import app.search.UpgradeSource;
import app.source.Source;
import app.source.SourceQuery;
import app.util.Logger;
import app.util.TaskScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of HangarItemStore that loads data from RSI.
 * Once content has been fetched, it can be written to a cache and used for search.
 */
public final class PageLoader implements HangarItemStore {
	private final Logger context;
	private final ShipCollection storage;
	private final RemoteLoaders client;
	private final SelectionSet policy;
	private final UpgradeSource.UpgradeSourceFactory provider;
	/**
	 * Replaced as a whole by applyIndex; starts empty.
	 */
	ItemIndex index;
	private final Source<TradeItem> itemSource = new ItemBucketSource(this);
	private final SourceQuery<TradeItem> resolver;
	private final TaskScheduler executor;
	private final SlotHolder config;

	private final File cacheDir;

	/**
	 * Items of the current index, refreshed with it; an empty list counts as not loaded.
	 */
	List<TradeItem> items = new ArrayList<>();

	/**
	 * Each handle is non-null while its request is in flight and is cleared by its callback.
	 */
	private ListenerHandle<String, Map<String, String>> metadataRequest;
	private ListenerHandle<String, SellerCollection> pageRequest;
	private ListenerHandle<File, NodeSerializable> fileRequest;
	private ListenerHandle<File, Boolean> existsRequest;

	private AssetLoader loaderFactory;

	public PageLoader(Logger context, TaskScheduler executor, ShipCollection storage, RemoteLoaders client, SelectionSet policy,
					  UpgradeSource.UpgradeSourceFactory provider, SlotHolder config, File cacheDir) {
		this.context = context;
		this.storage = storage;
		this.client = client;
		this.policy = policy;
		this.provider = provider;
		this.index = new ItemIndex(context);
		this.resolver = new SourceQuery<>(itemSource);
		this.executor = executor;
		this.config = config;
		this.cacheDir = cacheDir;
	}

	/**
	 * Returns false when a metadata or page request is already pending. With items held and
	 * metadata fresh nothing is fetched and the result is true. Expired metadata is fetched first
	 * and the page fetch follows from MetadataCallback; otherwise pages are fetched for the stored
	 * sellers' keys.
	 */
	private boolean loadPages(String language, ItemLoadCallback callback) {
		if (metadataRequest != null || pageRequest != null) {
			return false;
		}
		boolean needsMetadata = policy.isMarketSellersExpired();
		if (!items.isEmpty() && !needsMetadata) {
			return true;
		}

		if (needsMetadata) {
			metadataRequest = client.fetchStringMap(language, new MetadataCallback(callback));
		} else {
			pageRequest = client.fetchSellers(language, policy.getMarketSellers().keySet(), buildExtras(), new PageLoadCallback(callback));
		}
		return true;
	}

	/**
	 * Writes fetched data to the cache file. Returns true when a write is pending or started,
	 * false when no loader factory is set.
	 */
	private boolean startRemoteLoad(SellerCollection data) {
		if (existsRequest != null) {
			return true;
		}
		AssetLoader source = loaderFactory;
		if (source == null) {
			return false;
		}
		existsRequest = source.writeFile(cacheDir, data, new FileExistsCallback());
		return true;
	}

	/**
	 * index and items are set together so isLoaded and queries see the same data.
	 */
	private void applyIndex(SellerCollection data) {
		index = new ItemIndex(context, data, storage);
		items = index.allItems();
	}

	/**
	 * Returns false without a loader factory; while a read is pending it returns true without
	 * starting another.
	 */
	public boolean loadFiles(ItemLoadCallback callback) {
		AssetLoader source = this.loaderFactory;
		if (source == null) {
			return false;
		}
		if (fileRequest != null) {
			return true;
		}
		fileRequest = source.loadFileObject(cacheDir, new SellerCollection.SellerCollectionParser(context),
				new FileLoadCallback(callback));
		return true;
	}

	/**
	 * Locked settings ignore metadata expiry, so cached items count as loaded however old.
	 */
	@Override
	public boolean isLoaded() {
		if (config.getSettings().locked) {
			return !items.isEmpty();
		} else {
			return !items.isEmpty() && !policy.isMarketSellersExpired();
		}
	}

	/**
	 * Unlocked settings always go to the network; locked ones read the cache file only while no
	 * items are held.
	 */
	@Override
	public boolean loadHangar(String language, ItemLoadCallback callback) {
		if (!config.getSettings().locked) {
			return loadPages(language, callback);
		} else if (items.isEmpty()) {
			return loadFiles(callback);
		} else {
			return true;
		}
	}

	/**
	 * The language string is the key into the seller map; null when no inventory is stored under
	 * it.
	 */
	@Override
	public Seller getHangar(String language) {
		Inventory hangar = index.shipFor(language);
		if (hangar != null) {
			return hangar.getProfile();
		} else {
			return null;
		}
	}

	@Override
	public ItemIndex getIndex() {
		return index;
	}

	/**
	 * One upgrade source under a fixed key, created fresh on each call.
	 */
	private Map<String, UpgradeSource> buildExtras() {
		Map<String, UpgradeSource> extras = new HashMap<>(1);
		extras.put("RSI", provider.createSource());
		return extras;
	}

	@Override
	public List<TradeItem> queryItems(CompositeFilter<TradeItem> predicate, Ordering<TradeItem> comparator) {
		return resolver.query(predicate, comparator);
	}

	public void setLoaderFactory(AssetLoader source) {
		this.loaderFactory = source;
	}

	private final class MetadataCallback extends AsyncListenerAdapter<String, Map<String, String>, ItemLoadCallback> {
		MetadataCallback(ItemLoadCallback callback) {
			super(executor, callback);
		}

		/**
		 * NETWORK is reported with the code, then the cache file is tried; FINAL is sent here only
		 * when no read can start, otherwise the file callback sends it.
		 */
		@Override
		public void handleFailure(String language, int result, ItemLoadCallback callback) {
			metadataRequest = null;
			if (callback != null) {
				callback.onItemLoaded(LoadPolicy.NETWORK, result);
			}
			if (!loadFiles(callback) && callback != null) {
				callback.onItemLoaded(LoadPolicy.FINAL, result);
			}
		}

		@Override
		public void handleSuccess(String language, Map<String, String> metadata, ItemLoadCallback callback) {
			// Cleared before the page fetch starts, so loadPages no longer sees a metadata request
			// as pending.
			metadataRequest = null;
			policy.setMarketSellers(metadata);

			// using retrieved metadata to request item data
			pageRequest = client.fetchSellers(language, metadata.keySet(), buildExtras(), new PageLoadCallback(callback));
		}
	}

	private final class PageLoadCallback extends AsyncListenerAdapter<String, SellerCollection, ItemLoadCallback> {
		PageLoadCallback(ItemLoadCallback callback) {
			super(executor, callback);
		}

		@Override
		public void handleSuccess(String language, SellerCollection data, ItemLoadCallback callback) {
			// Order: index replaced, cache write started, then NETWORK and FINAL with code 0.
			pageRequest = null;
			applyIndex(data);
			startRemoteLoad(data);
			if (callback != null) {
				callback.onItemLoaded(LoadPolicy.NETWORK, 0);
				callback.onItemLoaded(LoadPolicy.FINAL, 0);
			}
		}

		@Override
		public void handleFailure(String language, int result, ItemLoadCallback callback) {
			pageRequest = null;
			// A failure with code 11 also clears the stored seller list; the fallback then runs as
			// in MetadataCallback.
			if (result == 11) {
				policy.clearMarketSellers();
			}
			if (callback != null) {
				callback.onItemLoaded(LoadPolicy.NETWORK, result);
			}
			if (!loadFiles(callback) && callback != null) {
				callback.onItemLoaded(LoadPolicy.FINAL, result);
			}
		}
	}

	private final class FileLoadCallback extends AsyncListenerAdapter<File, NodeSerializable, ItemLoadCallback> {
		FileLoadCallback(ItemLoadCallback callback) {
			super(executor, callback);
		}

		@Override
		public void handleFailure(File file, int result, ItemLoadCallback callback) {
			// The cache read failed: CACHE then FINAL, both with the same code.
			fileRequest = null;
			if (callback != null) {
				callback.onItemLoaded(LoadPolicy.CACHE, result);
				callback.onItemLoaded(LoadPolicy.FINAL, result);
			}
		}

		@Override
		public void handleSuccess(File file, NodeSerializable model, ItemLoadCallback callback) {
			// model comes from the SellerCollectionParser passed in loadFiles and is cast to
			// SellerCollection.
			fileRequest = null;
			applyIndex((SellerCollection) model);
			if (callback != null) {
				callback.onItemLoaded(LoadPolicy.CACHE, 0);
				callback.onItemLoaded(LoadPolicy.FINAL, 0);
			}
		}
	}

	/**
	 * Callback for the cache write; it has no caller callback and only frees existsRequest so a
	 * later write can start.
	 */
	private final class FileExistsCallback extends AsyncListenerAdapter<File, Boolean, ItemLoadCallback> {

		FileExistsCallback() {
			super(executor, null);
		}

		@Override
		public void handleFailure(File file, int result, ItemLoadCallback args) {
			existsRequest = null;
		}

		@Override
		public void handleSuccess(File file, Boolean value, ItemLoadCallback args) {
			existsRequest = null;
		}
	}
}
