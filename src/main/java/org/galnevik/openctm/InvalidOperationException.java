/*
 * Created by ExceptionFactory for native error code 3, with a prefixed message.
 */
package org.galnevik.openctm;

/**
 * Invalid operation.
 *
 */
public final class InvalidOperationException extends CTMException {
    public InvalidOperationException(String message) {
        super("Invalid operation: " + message);
    }
}
