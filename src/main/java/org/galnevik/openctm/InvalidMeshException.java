/*
 * Raised for native error code 4 and for zero counts or missing mesh arrays.
 */
package org.galnevik.openctm;

/**
 * Invalid mesh data.
 *
 */
public final class InvalidMeshException extends CTMException {
    public InvalidMeshException(String message) {
        super("Invalid mesh data: " + message);
    }
}
