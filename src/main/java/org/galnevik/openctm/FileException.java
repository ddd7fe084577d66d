/*
 * Checked error that adds a file error label in front of its message.
 */
package org.galnevik.openctm;

/**
 * File error.
 *
 */
public final class FileException extends CTMException {
    public FileException(String message) {
        super("File error:" + message);
    }
}
