/*
 * Created by ExceptionFactory for native error code 8, with a prefixed message.
 */
package org.galnevik.openctm;

/**
 * LZMA compression error.
 *
 */
public final class LzmaException extends CTMException {
    public LzmaException(String message) {
        super("LZMA compression error: " + message);
    }
}
