package org.galnevik.openctm;

/**
 * The file has a bad format.
 *
 */
public final class BadFormatException extends CTMException {
    /**
     * Prefixes "Bad format: ", so callers pass only the detail.
     */
    public BadFormatException(String message) {
        super("Bad format: " + message);
    }
}
