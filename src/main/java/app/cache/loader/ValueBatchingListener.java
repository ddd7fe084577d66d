package app.cache.loader;

/**
 * Variant of {@link BatchingListener} for the typical case where the batch
 * stores values directly (i.e., key to value with no extra metadata).
 *
 * @param <K> key type
 * @param <V> value type
 */
public final class ValueBatchingListener<K, V> extends BatchingListener<K, V, V> {

    /**
     * Creates a value-based batching listener.
     *
     * @param capacity               initial capacity hint for registrations
     * @param waitOnFailureOfAll     whether a failure waits for all callbacks before flushing
     */
    public ValueBatchingListener(int capacity, boolean waitOnFailureOfAll) {
        // Sink and captured value types are both V, so the cast in onSuccess is to the same type.
        super(capacity, waitOnFailureOfAll);
    }

    /**
     * Creates a value-based batching listener with a default initial capacity.
     *
     * @param waitOnFailureOfAll whether a failure waits for all callbacks before flushing
     */
    public ValueBatchingListener(boolean waitOnFailureOfAll) {
        // Uses BatchingListener's default capacity of 4 handles.
        super(waitOnFailureOfAll);
    }
}
