/*
 * Root checked exception that every exception in this package extends.
 */
package org.galnevik.openctm;

/**
 * Base exception.
 *
 */
public class CTMException extends Exception {
    public CTMException(String message) {
        super(message);
    }
}
