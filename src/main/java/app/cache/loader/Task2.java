package app.cache.loader;

import app.util.LogLevel;

/**
 * Task which produces a value for a key and reports a status code.
 *
 * @param <K> Key associated with this task execution.
 * @param <V> Value returned from the task's call
 */
public interface Task2<K, V> {

	/**
	 * Returns the status code of the task; 0 indicates success. Read after
	 * execute() has returned.
	 *
	 * @return Status code indicating the outcome
	 */
	int getStatus();

	/**
	 * Logs a message on behalf of the task.
	 *
	 * @param priority Identifier indicating the severity of the log
	 * @param message  Actual log message to be processed
	 * @param e        Exception which caused this event to be happening (may be NULL)
	 */
	void log(LogLevel priority, String message, Throwable e);

	/**
	 * Check if this task failed
	 *
	 * @return True if the task failed
	 */
	boolean isFailed();

	/**
	 * Runs the task.
	 *
	 * @return Current task result
	 */
	V execute();

	/**
	 * Return the key associated with this task.
	 *
	 * @return Key value for this task
	 */
	K getKey();
}
