package app.cache.loader;

/**
 * Interface which may be used to attach different kinds of events onto a
 * load operation.
 * <p/>
 * {@link AsyncListenerAdapter} forwards both events through a scheduler to
 * abstract handlers.
 *
 * @param <K> Key class type
 * @param <V> Value class type
 */
public interface ResultListener<K, V> {
	/**
	 * Invoked if the loading of a key-value pair failed. The passed status code indicates
	 * the fault of this request.
	 *
	 * @param key    Key which was requested
	 * @param status Status code indicating the fault
	 */
	void onFailure(K key, int status);

	/**
	 * Invoked once the loading of a value was successful.
	 *
	 * @param key   Key which was requested
	 * @param value Value which was retrieved for the specified key
	 */
	void onSuccess(K key, V value);
}
