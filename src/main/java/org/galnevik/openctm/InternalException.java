/*
 * Raised for native error code 9 and when the native library fails to load.
 */
package org.galnevik.openctm;

/**
 * Internal error.
 *
 */
public final class InternalException extends CTMException {
    public InternalException(String message) {
        super("Internal error: " + message);
    }
}
