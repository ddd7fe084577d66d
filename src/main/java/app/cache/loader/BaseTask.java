package app.cache.loader;

import app.util.LogLevel;
import app.util.Logger;

/**
 * Base class for Task implementations which keeps the key, a status code and
 * a logger.
 *
 */
public abstract class BaseTask<K, V> implements Task2<K, V> {
	/**
	 * Log implementation used for task reporting.
	 */
	protected final Logger reporter;

	/**
	 * Key associated with the task.
	 */
	protected final K key;

	/**
	 * Current task status code (0 indicates success).
	 */
	private int status = 0;

		/**
		 * Initializes a new instance of BaseTask logging to the given log.
		 *
		 * @param reporter Log to which log output will go
		 * @param key Key associated with the task
		 */
		protected BaseTask(Logger reporter, K key) {
			this.reporter = reporter;
			this.key = key;
		}

	/**
	 * Stays 0 unless the task calls setStatus; TaskRunner reads it after execute returns to choose
	 * success or failure.
	 */
	@Override
	public final int getStatus() {
		return status;
	}

	/**
	 * Any non-zero code marks the task failed and reaches onFailure unchanged.
	 */
	public final void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Logs through the task's logger, tagged with the task's class name.
	 *
	 * @param priority Identifier indicating the severity of the log
	 * @param message  Actual log message to be processed
	 * @param e        Exception which caused this event to be happening (may be NULL)
	 */
	@Override
	public final void log(LogLevel priority, String message, Throwable e) {
		// The tag is the runtime subclass name, not BaseTask.
		reporter.log(priority, this.getClass().getSimpleName(), message, e);
	}

	/**
	 * Check if this task failed
	 *
	 * @return True if the status is non-zero
	 */
	@Override
	public final boolean isFailed() {
		return status != 0;
	}

	/**
	 * Key of this task.
	 *
	 * @return K instance
	 */
	@Override
	public final K getKey() {
		return key;
	}
}
