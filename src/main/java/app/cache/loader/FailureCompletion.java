package app.cache.loader;

/**
 * Runnable completion for {@link app.cache.loader.ResultListener#onFailure(Object, int)}.
 *
 * @param <K> key type
 * @param <V> value type
 * @param <L> payload type
 */
class FailureCompletion<K, V, L> implements Runnable {
	/**
	 * Owning async adapter that consumes the completion.
	 */
	final AsyncListenerAdapter<K, V, L> owner;

	/**
	 * Key associated with the failed load.
	 */
	final K key;

	/**
	 * Failure code reported by the upstream listener.
	 */
	final int code;

	/**
	 * Creates a new failure completion for the supplied owner.
	 *
	 * @param owner adapter awaiting the completion
	 * @param key cache key
	 * @param code failure code
	 */
	FailureCompletion(AsyncListenerAdapter<K, V, L> owner, K key, int code) {
		this.owner = owner;
		this.key = key;
		this.code = code;
	}

	/**
	 * Delivers the stored failure callback to the owner together with its payload.
	 */
	@Override
	public void run() {
		AsyncListenerAdapter<K, V, L> target = owner;
		// Shares the adapter's single payload with ValueCompletion: whichever completion runs
		// first takes it, and later completions on this adapter get null.
		target.handleFailure(key, code, target.takePayload());
	}
}
