package app.cache.loader;

/**
 * Runnable completion for {@link app.cache.loader.ResultListener#onSuccess(Object, Object)}.
 *
 * @param <K> key type
 * @param <V> value type
 * @param <L> payload type
 */
class ValueCompletion<K, V, L> implements Runnable {
	/**
	 * Owning async adapter that consumes the completion.
	 */
	final AsyncListenerAdapter<K, V, L> owner;

	/**
	 * Key associated with the loaded value.
	 */
	final K key;

	/**
	 * Loaded value delivered by the upstream listener.
	 */
	final V value;

	/**
	 * Creates a new value completion for the supplied owner.
	 *
	 * @param owner adapter awaiting the completion
	 * @param key cache key
	 * @param value loaded value
	 */
	ValueCompletion(AsyncListenerAdapter<K, V, L> owner, K key, V value) {
		this.owner = owner;
		this.key = key;
		this.value = value;
	}

	/**
	 * Delivers the stored success callback to the owner together with its payload.
	 */
	@Override
	public void run() {
		AsyncListenerAdapter<K, V, L> target = owner;
		// takePayload clears the adapter's payload, so only the first completion run on this
		// adapter receives it; every later one gets null.
		target.handleSuccess(key, value, target.takePayload());
	}
}
