package app.cache.loader;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Listener node which manages listeners registered against a single key.
 *
 * @param <K> key type
 * @param <V> value type
 */
final class FutureListeners<K, V> {
	/**
	 * In-flight future associated with the pending load, if any.
	 */
	private Future<V> future;

	/**
	 * Listeners registered to the key.
	 */
	private List<ResultListener<K, V>> listeners;

	/**
	 * Creates a new listener node with one initial listener.
	 *
	 * @param initial the first listener to register
	 */
	FutureListeners(ResultListener<K, V> initial) {
		// A new entry always starts with its first listener, so it is not idle for lack of
		// listeners.
		this.listeners = new LinkedList<ResultListener<K, V>>();
		this.listeners.add(initial);
	}

	/**
	 * Returns the future associated with the pending load, if any.
	 */
	private Future<V> getFuture() {
		synchronized (this) {
			return future;
		}
	}

	/**
	 * Removes a listener and cancels the task if no listeners remain.
	 *
	 * @param listener        the listener to remove
	 * @param mayInterruptIfRunning whether interruption is allowed when cancelling
	 */
	public void removeListener(ResultListener<K, V> listener, boolean mayInterruptIfRunning) {
		synchronized (this)
		{
			// Cancels only when this removal empties the list and a future exists; removing a
			// listener that is not in the list does nothing.
			if (listeners.remove(listener) && listeners.isEmpty() && future != null) {
				future.cancel(mayInterruptIfRunning);
			}
		}
	}

	/**
	 * Sets current future of this listener collector.
	 *
	 * @param future Future containing information to the Load job
	 */
	public void setFuture(Future<V> future) {
		this.future = future;
	}

	/**
	 * Attempts to cancel the associated future.
	 *
	 * @param mayInterruptIfRunning whether interruption is allowed
	 */
	public void cancelFuture(boolean mayInterruptIfRunning) {
		Future<V> future = getFuture();
		if (future != null) {
			future.cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * Checks if no listeners are attached or no future has been set.
	 *
	 * @return true if no listeners are registered or no future is set
	 */
	public boolean isIdle() {
		synchronized (this) {
			// Idle if every listener unregistered or no load was ever submitted; AsyncLoadingCache
			// then skips storing the value.
			return listeners.isEmpty() || future == null;
		}
	}

	/**
	 * Adds a listener to the node. Returns false if the associated future has been
	 * cancelled, in which case a new node has to be created.
	 *
	 * @param listener the listener to be notified
	 * @return true if the listener was successfully added, false if the future was cancelled
	 */
	public boolean addListener(ResultListener<K, V> listener) {
		synchronized (this) {
			// Once cancelled, the entry refuses listeners so ListenerMap creates a new entry and
			// starts a new load.
			if (future != null && future.isCancelled()) {
				return false;
			}
			listeners.add(listener);
			return true;
		}
	}

	/**
	 * Returns the listeners registered so far and replaces them with an empty list.
	 *
	 * @return all listeners registered so far
	 */
	public List<ResultListener<K, V>> drainListeners() {
		synchronized (this) {
			// Swapping the list lets callers iterate outside the lock; listeners added after the
			// swap go into the new empty list.
			final List<ResultListener<K, V>> list = listeners;
			listeners = new LinkedList<ResultListener<K, V>>();
			return list;
		}
	}
}
