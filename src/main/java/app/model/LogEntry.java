/*
 * An immutable log record of level, message, payload and optional cause, created only through
 * factories for INFO and WARNING. The info and plain warning factories leave cause null. The
 * constructor takes an Exception even though the field is typed Throwable.
 */
package app.model;

import app.util.LogLevel;

public final class LogEntry {
    public final LogLevel level;
    public final String message;
    public final Object payload;
    public final Throwable cause;

    private LogEntry(LogLevel level, String message, Object payload, Exception cause) {
        this.level = level;
        this.message = message;
        this.payload = payload;
        this.cause = cause;
    }

    public static LogEntry info(String message, Object payload) {
        return new LogEntry(LogLevel.INFO, message, payload, null);
    }

    public static LogEntry warningWithCause(String message, Object payload, Exception cause) {
        return new LogEntry(LogLevel.WARNING, message, payload, cause);
    }

    public static LogEntry warning(String message, Object payload) {
        return new LogEntry(LogLevel.WARNING, message, payload, null);
    }

}
