/*
 * Created by ExceptionFactory for native error code 1, with a prefixed message.
 */
package org.galnevik.openctm;

/**
 * Invalid context value.
 *
 */
public final class InvalidContextException extends CTMException {
    public InvalidContextException(String message) {
        super("Invalid context value: " + message);
    }
}
