package app.cache.loader;

import app.cache.impl.Cache;
import app.util.Pair;

import java.io.Closeable;
import java.util.concurrent.ExecutorService;

/**
 * Entry point: asynchronous store fronted by in-flight load tracking.
 *
 * @param <K> Class of the key
 * @param <V> Class of the resulting value
 */
public final class AsyncLoadingCache<K, V> implements Closeable, ResultListener<K, V> {
	/**
	 * Pending get requests grouped by key.
	 */
	private final ListenerMap<K, V> pendingGets = new ListenerMap<K, V>();

	/**
	 * Pending put requests grouped by key.
	 */
	private final ListenerMap<K, V> pendingPuts = new ListenerMap<K, V>();

	/**
	 * Executor used to run cache tasks.
	 */
	private final ExecutorService executor;

	/**
	 * Backing async cache.
	 */
	private final Cache<K, V> store;

	/**
	 * Indicates whether the backing cache should be cleared on close.
	 */
	private final boolean closeStore;

	/**
	 * Create an asynchronous caching mechanism which supports both preload and update at
	 * the same time. Concurrent requests for the same key share a single load.
	 *
	 * @param executor Executor through which tasks get executed
	 * @param async async cache
	 */
	public AsyncLoadingCache(ExecutorService executor, Cache<K, V> async) {
		// Defaults to clearing the backing store when this cache is closed.
		this(executor, async, true);
	}

	/**
	 * Create an asynchronous caching mechanism which supports both preload and update at
	 * the same time. Concurrent requests for the same key share a single load.
	 *
	 * @param executor Executor through which tasks get executed
	 * @param async async cache
	 * @param closeStore close store on close
	 */
	public AsyncLoadingCache(ExecutorService executor, Cache<K, V> async, boolean closeStore) {
		this.executor = executor;
		this.store = async;
		this.closeStore = closeStore;
	}

	/**
	 * Notifies listeners registered for a key write.
	 *
	 * @param key cache key
	 * @param value cache value
	 */
	final void notifyPutListeners(K key, V value) {
		final FutureListeners<K, V> listeners;
		// Only the removal is done under the lock; listeners are called afterwards, without
		// pendingPuts held.
		synchronized (pendingPuts) {
			listeners = pendingPuts.removeEntry(key);
		}
		if (listeners != null) {
			for (final ResultListener<K, V> listener : listeners.drainListeners()) {
				listener.onSuccess(key, value);
			}
		}
	}

	/**
	 * Starts a cache load for the specified key.
	 *
	 * @param key cache key
	 * @param loaderFactory task factory
	 * @param listener listener to attach
	 * @return listener handle
	 */
	private ListenerHandle<K, V> startLoad(K key, TaskFactory<K, V> loaderFactory, ResultListener<K, V> listener) {
		// Both callers hold pendingGets here, so the store miss and the listener registration form
		// one step with respect to onSuccess.
		Pair<FutureListeners<K, V>, Boolean> result = pendingGets.addListener(key, listener);
		// True for the first listener of a key, or when the previous entry's load was cancelled;
		// otherwise the listener joins the running load.
		if (result.second) {
			final TaskRunner<K, V> runner = new TaskRunner<K, V>(this, loaderFactory.create(key));
			// The future is kept so that removing the last listener can cancel the load.
			result.first.setFuture(executor.submit(runner));
		}
		return new ListenerHandle<K, V>(result.first, listener);
	}

	/**
	 * Try to asynchronously get the contents from the cache. If the item is not stored in
	 * the cache, a listener handle is returned and one of the listener's callbacks
	 * will be invoked later.
	 * <p>
	 * If the item is stored in the cache, onSuccess will be called with the item's value
	 * as the argument and null is returned.
	 *
	 * @param key          Key to retrieve from the cache
	 * @param loaderFactory task factory used to load the item
	 * @param listener     Result listener to be notified with the result
	 * @return Optional listener removal
	 */
	public ListenerHandle<K, V> getAsync(final K key, TaskFactory<K, V> loaderFactory, final ResultListener<K, V> listener) {
		V result;
		// Holding pendingGets across the lookup and registration means onSuccess cannot store and
		// drain between the miss and the new listener joining.
		synchronized (pendingGets) {
			result = store.get2(key);
			if (result == null) {
				return startLoad(key, loaderFactory, listener);
			}
		}
		// A hit is delivered synchronously on the caller's thread, outside the lock, and no handle
		// is returned.
		listener.onSuccess(key, result);
		return null;
	}

	/**
	 * Delivers a put notification to the listener for the specified key.
	 *
	 * @param key cache key
	 * @param value cache value
	 * @param listener listener to notify
	 * @return listener handle
	 */
	public ListenerHandle<K, V> deliverValue(K key, V value, ResultListener<K, V> listener) {
		Pair<FutureListeners<K, V>, Boolean> entry;
		// Listeners for the same key share one NotifyTask until it removes the entry; the value
		// passed by a call that joins an existing entry is not used.
		synchronized (pendingPuts) {
			entry = pendingPuts.addListener(key, listener);
			if (entry.second) {
				NotifyTask<K, V> publishTask = new NotifyTask<K, V>(this, key, value);
				entry.first.setFuture(executor.submit(publishTask));
			}
		}
		return new ListenerHandle<K, V>(entry.first, listener);
	}

	/**
	 * Informs all listeners about the failure of the specified key's get request. This will route the
	 * unsuccessful load of an item to all listeners.
	 *
	 * @param key    Key with which the consumers asked for
	 * @param status Status code indicating the cause of failure
	 */
	@Override
	public void onFailure(K key, int status) {
		final FutureListeners<K, V> listeners;
		synchronized (pendingGets) {
			// Failures are not stored, so the next request for this key starts a new load.
			listeners = pendingGets.removeEntry(key);
		}
		if (listeners != null) {
			for (final ResultListener<K, V> listener : listeners.drainListeners()) {
				listener.onFailure(key, status);
			}
		}
	}

	/**
	 * Informs all listeners about the success of the specified key's get request. This will route the
	 * successful load of an item to all listeners and store it in the backing cache while the
	 * request is still active.
	 *
	 * @param key   Key with which the consumers asked for
	 * @param value Value which was retrieved
	 */
	@Override
	public void onSuccess(K key, V value) {
		final FutureListeners<K, V> listeners;
		// The value is stored under the same lock as the removal, so a concurrent getAsync sees
		// either the pending entry or the stored value.
		synchronized (pendingGets) {
			listeners = pendingGets.removeEntry(key);
			// A load whose listeners all unregistered, or whose future was never set, is not
			// stored.
			if (listeners != null && !listeners.isIdle()) {
				store.put2(key, value);
			}
		}
		if (listeners != null) {
			for (final ResultListener<K, V> listener : listeners.drainListeners()) {
				listener.onSuccess(key, value);
			}
		}
	}

	/**
	 * Tries to query the cached value based on a supplied key and if its not cached will call the
	 * supplied loader to query the value.
	 *
	 * @param key   Key which is used to query the value
	 * @param loaderFactory One-off query executed for the specified key
	 * @param listener Listener to be notified about the loaded value
	 * @return Optional listener removal
	 */
	public ListenerHandle<K, V> getCachedOrLoad(K key, TaskFactory<K, V> loaderFactory, ResultListener<K, V> listener) {
		final V value;
		synchronized (pendingGets) {
			value = store.get2(key);
			if (value == null) {
				return startLoad(key, loaderFactory, listener);
			}
		}
		// Unlike getAsync, a hit here is delivered through the executor and returns a handle.
		return deliverValue(key, value, listener);
	}

	/**
	 * Close this cache and free up its resources. The executor will not be stopped; the
	 * backing cache is cleared only if configured to do so.
	 */
	@Override
	public void close() {
		// Pending entries are dropped without notifying their listeners; loads already running
		// still finish, find no entry and store nothing.
		synchronized (pendingGets) {
			pendingGets.clear();
			synchronized (pendingPuts) {
				pendingPuts.clear();
			}
			if (closeStore) {
				store.clear();
			}
		}
	}

	/**
	 * Return the Cache used to store loaded items internally.
	 *
	 * @return Cache backing up internal data.
	 */
	public Cache<K, V> getStore() {
		return store;
	}
}
