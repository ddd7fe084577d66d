package app.cache.loader;

import app.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks active loading operations per key.
 *
 * @param <K> key type
 * @param <V> value type
 */
final class ListenerMap<K, V> {
	/**
	 * Pending load operations indexed by key.
	 */
	private final Map<K, FutureListeners<K, V>> entries;

	/**
	 * Initializes the map container used to track in-flight loads.
	 */
	ListenerMap() {
		// Plain HashMap with no locking of its own; callers synchronize around each call.
		this.entries = new HashMap<K, FutureListeners<K, V>>();
	}

	/**
	 * Removes and returns a pending load entry for the specified key.
	 *
	 * @param key cache key
	 * @return pending load entry, or null
	 */
	public FutureListeners<K, V> removeEntry(K key) {
		return entries.remove(key);
	}

	/**
	 * Adds a listener to a pending load operation and creates one if needed.
	 *
	 * @param key      the key to load
	 * @param listener the listener to be notified
	 * @return the existing or newly created pending-load entry, plus a boolean
	 *         indicating whether a new entry was created (true if a new async
	 *         operation should be started)
	 */
	public Pair<FutureListeners<K, V>, Boolean> addListener(K key, ResultListener<K, V> listener) {
		final FutureListeners<K, V> existing = entries.get(key);
		// A cancelled entry refuses new listeners, so it is replaced by a new entry and the caller
		// is told to start a new load.
		if (existing == null || !existing.addListener(listener)) {
			final FutureListeners<K, V> created = new FutureListeners<K, V>(listener);
			entries.put(key, created);
			return new Pair<FutureListeners<K, V>, Boolean>(created, true);
		} else {
			// False means a load is already running for this entry and must not be submitted
			// again.
			return new Pair<FutureListeners<K, V>, Boolean>(existing, false);
		}
	}

	/**
	 * Clears all pending load entries.
	 */
	public void clear() {
		entries.clear();
	}
}
