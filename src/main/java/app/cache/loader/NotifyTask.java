package app.cache.loader;

import java.util.concurrent.Callable;

/**
 * Callable that notifies registered put listeners for a key.
 *
 * @param <K> key type
 * @param <V> value type
 */
class NotifyTask<K, V> implements Callable<V> {
	/**
	 * Owning loading cache used to resolve put listeners.
	 */
	final AsyncLoadingCache<K, V> owner;

	/**
	 * Key being transitioned into the cache.
	 */
	final K key;

	/**
	 * Value being transitioned into the cache.
	 */
	final V value;

	/**
	 * Creates a new notification task.
	 *
	 * @param owner owning cache
	 * @param key cache key
	 * @param value cache value
	 */
	NotifyTask(AsyncLoadingCache<K, V> owner, K key, V value) {
		this.owner = owner;
		this.key = key;
		this.value = value;
	}

	/**
	 * Notifies listeners for the configured key and returns the stored value.
	 *
	 * @return value from call()
	 */
	@Override
	public V call() {
		// Removes the key's put entry before notifying, so a later deliverValue for this key
		// starts a new task instead of joining this drained one.
		owner.notifyPutListeners(key, value);
		// The value also becomes the result of the future kept by the entry.
		return value;
	}
}
