package app.cache.loader;

import app.util.TaskScheduler;

/**
 * Adapter which forwards listener events through a scheduler to abstract handlers,
 * passing along a one-time payload.
 *
 * @param <K> Key class of the implementing real type
 * @param <V> Value class of the implementing real type
 * @param <L> Payload type passed to the async handler
 */
public abstract class AsyncListenerAdapter<K, V, L> implements ResultListener<K, V> {
	/**
	 * Scheduler through which callbacks are delivered.
	 */
	private final TaskScheduler dispatcher;

	/**
	 * Payload passed into the async change handler.
	 */
	private L payload;

	/**
	 * Constructs an adapter which operates using the specified handler and payload.
	 *
	 * @param dispatcher scheduler through which callbacks are delivered
	 * @param payload Payload which should be included
	 */
	public AsyncListenerAdapter(final TaskScheduler dispatcher, L payload) {
		this.dispatcher = dispatcher;
		this.payload = payload;
	}

	/**
	 * Takes the configured payload for callback delivery.
	 *
	 * @return stored payload
	 */
	final L takePayload() {
		// The payload is handed out once; the field is nulled so later completions get null and
		// the adapter no longer refers to it.
		L storedPayload = payload;
		payload = null;
		return storedPayload;
	}

	/**
	 * Forwards the failure event to {@link #handleFailure} through the dispatcher.
	 *
	 * @param key Key which was loaded
	 * @param status Status code indicating the fault
	 */
	@Override
	public final void onFailure(K key, int status) {
		// Returns without waiting; handleFailure runs only when the dispatcher executes the
		// completion.
		dispatcher.submit(new FailureCompletion<K, V, L>(this, key, status));
	}

	/**
	 * Handles the failure of a load.
	 *
	 * @param key Key which was loaded
	 * @param status Status code indicating the fault
	 * @param payload Payload specified by the initiating call
	 */
	public abstract void handleFailure(K key, int status, L payload);

	/**
	 * Forwards the success event to {@link #handleSuccess} through the dispatcher.
	 *
	 * @param key Key which was loaded
	 * @param value Value which was loaded
	 */
	@Override
	public final void onSuccess(K key, V value) {
		// As with failures, the success is queued, and the payload is taken when the completion
		// runs, not when it is submitted.
		dispatcher.submit(new ValueCompletion<K, V, L>(this, key, value));
	}

	/**
	 * Handles the success of a load.
	 *
	 * @param key Key which was loaded
	 * @param value Value which was loaded
	 * @param payload Payload specified by the initiating call
	 */
	public abstract void handleSuccess(K key, V value, L payload);
}
