/*
 * Sink for tagged log messages at a LogLevel, with or without a throwable.
 */
package app.util;

public interface Logger {
	void log(LogLevel level, String tag, String message);
	void log(LogLevel level, String tag, String message, Throwable thrown);
}
