/*
 * Implements AssetLoader with one SimpleLoadingCache per kind of request, all sharing the single
 * background pool created in the constructor. Each call builds a fresh task factory for its
 * operation and passes it, with the key and listener, to that cache's getAsync. The search-result
 * cache is created only when the first BatchLoader is requested, and every BatchLoader this
 * instance creates then shares it. close shuts every cache before stopping the pool.
 */
package app.search;

import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.cache.loader.SimpleLoadingCache;
import app.cache.store.HangarItemStore;
import app.cache.store.HangarStore;
import app.cache.store.ShipCollection;
import app.io.tasks.DeleteFileTask;
import app.io.tasks.ReadFileTask;
import app.io.tasks.ReadStreamTask;
import app.io.tasks.WriteFileTask;
import app.model.NodeSerializable;
import app.model.UpgradePath;
import app.search.ranking.SearchOptions;
import app.search.ranking.TopResults;
import app.storage.bundle.Bundle2;
import app.util.Logger;
import app.util.TaskScheduler;
import app.util.ThreadPools;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

public class CachedAssetLoader implements AssetLoader {
	private final ExecutorService executor;
	private final Logger context;
	private final Bundle2.BundleFactory store;
	private final SimpleLoadingCache<File, Boolean> validityCache;
	private final SimpleLoadingCache<File, NodeSerializable> decodeCache;
	private final SimpleLoadingCache<InputStream, NodeSerializable> streamCache;
	private final SimpleLoadingCache<File, Boolean> deleteCache;
	/**
	 * Not final because ensureSearchCache fills it lazily; it stays null until the first
	 * createBatchLoader call, which is why close checks it.
	 */
	private SimpleLoadingCache<UpgradePath, TopResults> resultCache;
	
	public CachedAssetLoader(Logger context, Bundle2.BundleFactory store) {
		this.executor = ThreadPools.newTimedPool("BgTask", 5000L);
		this.context = context;
		this.store = store;
		this.validityCache = new SimpleLoadingCache<>(this.executor);
		this.decodeCache = new SimpleLoadingCache<>(this.executor);
		this.streamCache = new SimpleLoadingCache<>(this.executor);
		this.deleteCache = new SimpleLoadingCache<>(this.executor);
	}

	private SimpleLoadingCache<UpgradePath, TopResults> ensureSearchCache() {
		if(this.resultCache == null) {
			this.resultCache = new SimpleLoadingCache<>(this.executor);
		}
		return this.resultCache;
	}

	@Override
	public ListenerHandle<File, Boolean> deleteFile(
			File key, ResultListener<File, Boolean> listener) {
		DeleteFileTask.Factory factory = new DeleteFileTask.Factory(
				this.context);
		return this.deleteCache.getAsync(key, factory, listener);
	}

	@Override
	public ListenerHandle<File, NodeSerializable> loadFileObject(File fileName,
			NodeSerializable.NodeDeserializer serializer, 
			ResultListener<File, NodeSerializable> listener) {
		ReadFileTask.Factory factory = new ReadFileTask.Factory(
				this.context, serializer, this.store);
		return decodeCache.getAsync(fileName, factory, listener);
	}
	
	@Override
	public ListenerHandle<File, Boolean> writeFile(File key, 
			NodeSerializable data,
			ResultListener<File, Boolean> listener) {
		WriteFileTask.Factory factory = new WriteFileTask.Factory(
				this.context, this.store);
		// The data has to be set on the factory before getAsync, since the cache receives only the
		// factory and the file key.
		factory.setData(data);
		// Writes go through validityCache while deletes use deleteCache, so write and delete
		// requests for the same File sit in different caches.
		return validityCache.getAsync(key, factory, listener);
	}

	@Override
	public ListenerHandle<InputStream, NodeSerializable> readStream(
			InputStream key, NodeSerializable.NodeDeserializer deserializer, 
			ResultListener<InputStream, NodeSerializable> listener) {
		ReadStreamTask.Factory factory = new ReadStreamTask.Factory(
				this.context, deserializer, this.store);
		return streamCache.getAsync(key, factory, listener);
	}
	
	@Override
	public BatchLoader createBatchLoader(ShipCollection metadata,
			HangarItemStore marketIndex, HangarStore hangarIndex,
			TaskScheduler dispatcher, SearchOptions options) {
		return new BatchLoader(this.context, ensureSearchCache(),
				metadata, marketIndex, hangarIndex, dispatcher, options);
	}

	@Override
	public void close() {
		SimpleLoadingCache<UpgradePath, TopResults> searchCache = this.resultCache;
		if(searchCache != null) {
			searchCache.close();
		}
		this.validityCache.close();
		this.decodeCache.close();
		this.streamCache.close();
		this.deleteCache.close();
		// The pool shuts down only after every cache that uses it has been closed.
		this.executor.shutdown();
	}

}
