package app.cache.loader;

/**
 * Factory for {@link Task2} instances used by the cache loader.
 *
 * <p>The factory is responsible for producing a new task instance for a
 * given key.
 *
 * @param <K> key type
 * @param <V> value type
 */
public interface TaskFactory<K, V> {

	/**
	 * Creates a new task for the given key.
	 *
	 * @param key key whose value should be loaded
	 * @return task that can asynchronously load the key's value
	 */
	Task2<K, V> create(K key);
}
