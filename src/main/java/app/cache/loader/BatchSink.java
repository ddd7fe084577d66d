package app.cache.loader;

import java.util.Map;

/**
 * Callback invoked when a batch is ready to be consumed.
 *
 * <p>Receives the collected values and per-key status codes once the
 * {@link BatchingListener} has started flushing.
 *
 * @param <K> key type
 * @param <V> value type
 */
public interface BatchSink<K, V> {

	/**
	 * Receives the batch payload and associated per-key status codes.
	 *
	 * @param values  map of keys to successfully loaded values
	 * @param failure map of keys to failure status codes
	 */
	void deliver(Map<K, V> values, Map<K, Integer> failure);
}
