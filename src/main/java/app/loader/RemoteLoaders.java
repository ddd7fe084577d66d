/*
 * Loads sheet-based data asynchronously through three caches: string maps, item lists and seller
 * collections. All three share one timed thread pool. Each fetch builds a fresh factory from the
 * logger, verbose flag and API config, then asks its cache for the caller's key. close shuts down
 * the caches and then the shared executor.
 */
package app.loader;

import app.cache.index.ItemIndex2;
import app.cache.index.NameIndex;
import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.cache.loader.SimpleLoadingCache;
import app.model.ItemIdProvider;
import app.model.SellItemList;
import app.model.SellerCollection;
import app.remote.source.AccessTokenSource;
import app.remote.source.ProfilesLoader;
import app.remote.source.SheetLoader;
import app.remote.source.ShipsSheetSync;
import app.search.UpgradeSource;
import app.util.Logger;
import app.util.ThreadPools;

import java.io.Closeable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public final class RemoteLoaders implements Closeable {
	private static final String TAG = RemoteLoaders.class.getSimpleName();

	private final Logger logger;
	private final boolean verbose;
	private final ApiConfig config;

	private final ExecutorService executor = ThreadPools.newTimedPool(TAG, 5000);

	private final SimpleLoadingCache<String, Map<String, String>> stringMapCache;
	private final SimpleLoadingCache<String, SellerCollection> sellersCache;
	private final SimpleLoadingCache<String, SellItemList> itemsCache;

	public RemoteLoaders(Logger logger, boolean verbose, ApiConfig config) {
		this.logger = logger;
		this.verbose = verbose;
		this.config = config;
		stringMapCache = new SimpleLoadingCache<>(executor);
		sellersCache = new SimpleLoadingCache<>(executor);
		itemsCache = new SimpleLoadingCache<>(executor);
	}

	/**
	 * The factory gets no document id of its own; documentId reaches the cache only as the key.
	 */
	public ListenerHandle<String, Map<String, String>> fetchStringMap(String documentId, ResultListener<String, Map<String, String>> listener) {
		SheetLoader.SheetFactory factory = new SheetLoader.SheetFactory(logger, verbose, config);
		return stringMapCache.getAsync(documentId, factory, listener);
	}

	/**
	 * The cache key is the caller's key, separate from sheetId. The token source, indexes and id
	 * provider are wired into the builder before the request starts.
	 */
	public ListenerHandle<String, SellItemList> fetchItems(String key, String sheetId, AccessTokenSource accessToken,
			ItemIdProvider idProvider, ItemIndex2 itemIndex, NameIndex nameIndex, ResultListener<String, SellItemList> listener) {
		ShipsSheetSync.Builder factory = new ShipsSheetSync.Builder(logger, sheetId, config);
		factory.setTokenRetriever(accessToken);
		factory.setSellerIndex(itemIndex);
		factory.setShipIndex(nameIndex);
		factory.setPledgeSearcher(idProvider);
		factory.setVerbose(verbose);
		return itemsCache.getAsync(key, factory, listener);
	}

	/**
	 * documentIds go to the builder and sourceMap configures its ship columns, while key alone is
	 * the cache key.
	 */
	public ListenerHandle<String, SellerCollection> fetchSellers(String key, Set<String> documentIds,
			Map<String, UpgradeSource> sourceMap, ResultListener<String, SellerCollection> listener) {
		ProfilesLoader.Builder factory = new ProfilesLoader.Builder(logger, documentIds, config);
		factory.setShipColumns(sourceMap);
		factory.setVerbose(verbose);
		return sellersCache.getAsync(key, factory, listener);
	}

	/**
	 * Caches close before the shared executor shuts down, the same order BaseLoader uses.
	 */
	@Override
	public void close() {
		stringMapCache.close();
		sellersCache.close();
		itemsCache.close();
		executor.shutdown();
	}
}
