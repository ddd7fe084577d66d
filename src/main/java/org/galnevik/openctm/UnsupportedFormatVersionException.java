/*
 * Created by ExceptionFactory for native error code 10, with a format-version label in front of
 * its message.
 */
package org.galnevik.openctm;

/**
 * Not supported format version.
 *
 */
public final class UnsupportedFormatVersionException extends CTMException {
    public UnsupportedFormatVersionException(String message) {
        super("Not supported format version:" + message);
    }
}
