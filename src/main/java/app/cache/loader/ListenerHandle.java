package app.cache.loader;

import java.lang.ref.WeakReference;

/**
 * Handle returned when registering a listener.
 *
 * @param <K> key type
 * @param <V> value type
 */
public final class ListenerHandle<K, V> {
	/**
	 * Listeners associated with the cache entry.
	 */
	private final FutureListeners<K, V> listeners;
	/**
	 * Weak reference to the callback object.
	 */
	private final WeakReference<ResultListener<K, V>> listenerRef;

	/**
	 * Creates a new handle associated with the specified listeners entry.
	 *
	 * @param listeners registration container
	 * @param listener callback to register
	 */
	ListenerHandle(FutureListeners<K, V> listeners, ResultListener<K, V> listener) {
		this.listeners = listeners;
		// Held weakly, so the handle alone does not keep the listener alive; the entry's list
		// still holds it until drained or removed.
		this.listenerRef = new WeakReference<ResultListener<K, V>>(listener);
	}

	/**
	 * Cancels the associated listener registration.
	 *
	 * @param mayInterruptIfRunning whether the load step may be interrupted
	 */
	public void unregister(boolean mayInterruptIfRunning) {
		final ResultListener<K, V> ref = listenerRef.get();
		// If the listener was already collected, nothing is removed and the load is not cancelled.
		if (ref != null) {
			listeners.removeListener(ref, mayInterruptIfRunning);
		}
	}

	/**
	 * Cancels the associated future.
	 *
	 * @param mayInterruptIfRunning whether the load step may be interrupted
	 */
	public void cancelLoad(boolean mayInterruptIfRunning) {
		// Cancels the shared load for every listener on this entry, not only this one.
		listeners.cancelFuture(mayInterruptIfRunning);
	}
}
