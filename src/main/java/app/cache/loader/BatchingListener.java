package app.cache.loader;

import app.util.TaskScheduler;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Convenience listener for collecting many async cache results and
 * delivering them as a batch once all requests have completed.
 *
 * <p>This listener keeps the values delivered by {@link ResultListener#onSuccess}
 * and the corresponding status codes reported by {@link ResultListener#onFailure}
 * in separate maps. When both maps together cover all requested keys, the
 * listener may flush the batch to a {@link BatchSink} if the sink has been
 * attached and a flush has been allowed.
 *
 * @param <K>  key type
 * @param <V>  value type captured by the batching listener
 * @param <RV> result value type delivered to the sink
 */
public class BatchingListener<K, V, RV extends V> implements ResultListener<K, V> {

    /**
     * Number of registered requests expected to complete.
     */
    private int expectedCount = 0;

    /**
     * Indicates whether the flush has been started for this batch.
     */
    private final AtomicBoolean flushStarted = new AtomicBoolean();

    /**
     * Total count of completed success/failure callbacks.
     */
    private final AtomicInteger completedCount = new AtomicInteger();

    /**
     * Stored values for every key that completed successfully.
     */
    private final ConcurrentHashMap<K, RV> values = new ConcurrentHashMap<K, RV>();

    /**
     * Stored failure status for every key that completed unsuccessfully.
     */
    private final ConcurrentHashMap<K, Integer> counts = new ConcurrentHashMap<K, Integer>();

    /**
     * Sink to which the collected values will be delivered.
     */
    private final AtomicReference<BatchSink<K, RV>> pendingSink = new AtomicReference<BatchSink<K, RV>>();

    /**
     * Registered listener handles tracked for cancellation support.
     */
    private final ArrayList<ListenerHandle<K, V>> handles;

    /**
     * Indicates whether a failure should wait for all callbacks before
     * delivering to the sink.
     */
    private final boolean waitOnFailure;

    /**
     * Constructs a listener without an initial sink. The sink may be attached
     * later through {@link #attachSink(BatchSink)}.
     *
     * @param initialCapacity    initial capacity of the handle list
     * @param onFailureWaitForAll whether a failure waits for all callbacks before flushing
     *
     */
    public BatchingListener(int initialCapacity, boolean onFailureWaitForAll) {
        this.handles = new ArrayList<ListenerHandle<K, V>>(initialCapacity);
        this.waitOnFailure = onFailureWaitForAll;
    }

    /**
     * Constructs a listener without an initial sink. The sink may be attached
     * later through {@link #attachSink(BatchSink)}.
     *
     * @param onFailureWaitForAll whether a failure waits for all callbacks before flushing
     */
    public BatchingListener(boolean onFailureWaitForAll) {
        // 4 is only an initial capacity; the handle list grows as needed.
        this(4, onFailureWaitForAll);
    }

    /**
     * Delivers the collected values and status codes to the attached sink.
     */
    final void flushToSink() {
        // getAndSet gives a sink at most one delivery, even when the last callback and attachSink
        // both try to flush.
        final BatchSink<K, RV> bs = pendingSink.getAndSet(null);
        if (bs != null) {
            // The live maps are passed, not copies; callbacks arriving after delivery still write
            // into them.
            bs.deliver(values, counts);
        }
    }

    /**
     * Detaches the current sink and prevents future flushes.
     */
    public final void detachSink() {
        pendingSink.set(null);
    }

    /**
     * Registers a listener handle which may later be cancelled.
     *
     * @param handle listener handle to track
     */
    public final void register(ListenerHandle<K, V> handle) {
        // A null handle still counts as an expected callback, as for a cache hit already delivered
        // synchronously.
        expectedCount++;
        if (handle != null) {
            handles.add(handle);
        }
    }

    /**
     * Cancels all tracked loads and submits a flush task to the scheduler.
     *
     * @param taskScheduler scheduler used to run the flush task
     * @param jobHandle     value forwarded to the scheduler along with the flush task
     */
    public final void scheduleFlush(TaskScheduler taskScheduler, int jobHandle) {
        for(ListenerHandle<K, V> handle : handles) {
            // Cancelled loads may never call back, so the flush is submitted as a task instead of
            // waiting on completedCount.
            handle.cancelLoad(true);
        }
        taskScheduler.submitWithPriority(new FlushTask(this), jobHandle);
    }

    /**
     * Records a successful value delivery for a given key. When all requested
     * keys have been accounted for and a sink is pending, flushes the values
     * into it.
     *
     * @param key the cache key
     * @param value the value loaded for the key
     */
    @Override
    public void onSuccess(K key, V value) {
        // Unchecked cast; with ValueBatchingListener, RV and V are the same type.
        values.put(key, (RV) value);
        int count = completedCount.incrementAndGet();
        // Only flushes after a sink has been attached; before that, attachSink does the check.
        // With 3 registered handles, the third callback flushes.
        if(flushStarted.get() && count >= expectedCount) {
            flushToSink();
        }
    }

    /**
     * Records a failure status for a given key. Depending on configuration,
     * the flush happens immediately or waits for all callbacks.
     *
     * @param key the cache key
     * @param status the failure status code
     */
    @Override
    public void onFailure(K key, int status) {
        counts.put(key, status);
        int count = completedCount.incrementAndGet();
        // With waitOnFailure false, the first failure after a sink is attached flushes at once,
        // possibly before other keys complete.
        if(flushStarted.get() && (!waitOnFailure || count >= expectedCount)) {
            flushToSink();
        }
    }

    /**
     * Detaches the sink and unregisters the listener from all tracked handles.
     *
     * @param interrupt whether running loads may be interrupted
     */
    public final void cancel(boolean interrupt) {
        // Detaching first means a callback that still arrives has no sink to deliver to.
        detachSink();
        for(ListenerHandle<K, V> handle : handles) {
            handle.unregister(interrupt);
        }
    }

    /**
     * Attempts to flush the collected data into the provided sink. If all expected callbacks have already been
     * processed, it flushes immediately. Otherwise, it stores the sink and triggers the flush when
     * the final callback arrives. Only one sink may be attached per batch.
     *
     * @param bs the sink to attach
     * @return {@code true} if the sink was accepted, {@code false} otherwise
     */
    public final boolean attachSink(BatchSink<K, RV> bs) {
        // Fast path when every expected callback has already arrived: the sink gets the maps
        // directly and is never stored.
        if((completedCount.get() >= expectedCount) && flushStarted.compareAndSet(false, true)) {
            bs.deliver(values, counts);
            return true;
        }
        // Only the first attach wins; later calls return false.
        if(flushStarted.compareAndSet(false, true)) {
            pendingSink.set(bs);
            // Double check: onSuccess/onFailure could have run between the completed check above and set
            if(completedCount.get() >= expectedCount) {
                // getAndSet in flushToSink keeps this call and a concurrent callback from both
                // delivering.
                flushToSink();
            }
            return true;
        }
        return false;
    }
}
