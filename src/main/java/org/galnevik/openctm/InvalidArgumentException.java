/*
 * Created by ExceptionFactory for native error code 2, with a prefixed message.
 */
package org.galnevik.openctm;

/**
 * Invalid function argument.
 *
 */
public final class InvalidArgumentException extends CTMException {
    public InvalidArgumentException(String message) {
        super("Invalid argument: " + message);
    }
}
