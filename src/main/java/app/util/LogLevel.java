/*
 * Five log levels declared from VERBOSE to ERROR, so ordinals follow that order.
 */
package app.util;

public enum LogLevel {
	VERBOSE, DEBUG, INFO, WARNING, ERROR
}
