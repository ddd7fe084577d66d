/*
 * Adds a prefix to the message and records whether the failure is fatal; the flag is true only for
 * native error code 11.
 */
package org.galnevik.openctm;

/**
 * Out of memory.
 *
 */
public final class OutOfMemoryException extends CTMException {
    public final boolean fatal;

    public OutOfMemoryException(boolean fatal, String message) {
        super("Out of memory: " + message);
        this.fatal = fatal;
    }
}
