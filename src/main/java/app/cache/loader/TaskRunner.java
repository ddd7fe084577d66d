package app.cache.loader;

import app.util.LogLevel;

import java.util.concurrent.Callable;

/**
 * Runs a task in the background and reports its outcome to a listener.
 *
 */
public final class TaskRunner<K, V> implements Callable<V> {
	/**
	 * Listener notified of the task outcome.
	 */
	private final ResultListener<K, V> listener;

	/**
	 * Task instance executed on the worker thread.
	 */
	private final Task2<K, V> task;

	/**
	 * Initializes a new instance of this runner.
	 *
	 * @param listener   Listener to be notified of the outcome
	 * @param task Delegate task you want to be managed
	 */
	TaskRunner(ResultListener<K, V> listener, Task2<K, V> task) {
		this.listener = listener;
		this.task = task;
	}

	/**
	 * Main method invoked to acquire a result based on the encompassed loader.
	 *
	 * @return Value acquired
	 */
	@Override
	public final V call() {
		int status;
		V loaded = null;
		try {
			loaded = task.execute();
			// Read only after execute returns normally; a non-zero status reports failure even
			// when a value was produced.
			status = task.getStatus();
		} catch (Exception exception) {
			task.log(LogLevel.ERROR, "Unexpected exception during execution: ", exception);
			// Any exception from execute is reported to the listener as status -1.
			status = -1;
		}
		if (status == 0) {
			listener.onSuccess(task.getKey(), loaded);
		} else {
			listener.onFailure(task.getKey(), status);
		}
		// Null after an exception.
		return loaded;
	}
}
