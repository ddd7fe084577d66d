package app.cache.loader;

import app.util.Pair;

import java.io.Closeable;
import java.util.concurrent.ExecutorService;

/**
 * Asynchronous loader that tracks in-flight loads and
 * shares results with all waiting listeners.
 *
 */
public final class SimpleLoadingCache<K, V> implements Closeable, ResultListener<K, V> {
	/**
	 * Pending load requests grouped by key.
	 */
	private final ListenerMap<K, V> pendingLoads = new ListenerMap<K, V>();

	/**
	 * Executor used to run loader tasks.
	 */
	private final ExecutorService executor;

	/**
	 * Creates a cache loader on top of the given executor.
	 *
	 * @param executor Executor through which tasks get executed
	 */
	public SimpleLoadingCache(ExecutorService executor) {
		this.executor = executor;
	}

	/**
	 * Removes a pending load entry for the specified key.
	 *
	 * @param key cache key
	 * @return removed listener list
	 */
	private FutureListeners<K, V> removePending(K key) {
		// Removal is the only step under the lock; listeners are notified afterwards without
		// pendingLoads held.
		synchronized (pendingLoads) {
			return pendingLoads.removeEntry(key);
		}
	}

	/**
	 * Asynchronously loads the value for the key. If a load for the key is already running,
	 * the listener is attached to it; otherwise a new load is started. One of the listener's
	 * callbacks will be invoked later.
	 *
	 * @param key          Key to load
	 * @param taskFactory  factory for the loader task
	 * @param listener     Result listener to be notified with the result
	 * @return Optional listener removal
	 */
	public ListenerHandle<K, V> getAsync(final K key, TaskFactory<K, V> taskFactory, final ResultListener<K, V> listener) {
		final Pair<FutureListeners<K, V>, Boolean> entry;
		// Registration and submission happen under one lock, so two callers for the same key
		// cannot both start a load.
		synchronized (pendingLoads) {
			entry = pendingLoads.addListener(key, listener);
			// True for the first listener of a key, or after the previous entry's future was
			// cancelled and a new entry replaced it.
			if (entry.second) {
				final TaskRunner<K, V> loadJob = new TaskRunner<K, V>(this, taskFactory.create(key));
				entry.first.setFuture(executor.submit(loadJob));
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
		// Once the entry is removed, the next getAsync for this key starts a fresh load; nothing
		// is kept between loads.
		final FutureListeners<K, V> listeners = removePending(key);
		if (listeners != null) {
			for (final ResultListener<K, V> listener : listeners.drainListeners()) {
				listener.onFailure(key, status);
			}
		}
	}

	/**
	 * Informs all listeners about the success of the specified key's get request. This will route the
	 * successful load of an item to all listeners.
	 *
	 * @param key   Key with which the consumers asked for
	 * @param value Value which was retrieved
	 */
	@Override
	public void onSuccess(K key, V value) {
		final FutureListeners<K, V> listeners = removePending(key);
		if (listeners != null) {
			for (final ResultListener<K, V> listener : listeners.drainListeners()) {
				listener.onSuccess(key, value);
			}
		}
	}

	/**
	 * Close this loader and drop all pending loads. The executor will not be stopped.
	 */
	@Override
	public void close() {
		// Listeners of dropped entries are never called; running loads still finish and find no
		// entry to notify.
		synchronized (pendingLoads) {
			pendingLoads.clear();
		}
	}
}
