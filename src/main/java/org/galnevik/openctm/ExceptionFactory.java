/*
 * Maps native error codes 1 to 11 to typed exceptions. Codes 5 and 11 both produce
 * OutOfMemoryException and differ only in its fatal flag. Any other code asks the native library
 * for its text and wraps it in a plain CTMException, so callers always get a CTMException.
 */
package org.galnevik.openctm;

class ExceptionFactory {
    static CTMException fromErrorCode(int error, String message) {
        switch (error) {
            case 1:
                return new InvalidContextException(message);
            case 2:
                return new InvalidArgumentException(message);
            case 3:
                return new InvalidOperationException(message);
            case 4:
                return new InvalidMeshException(message);
            case 5:
                return new OutOfMemoryException(false, message);
            case 6:
                return new FileException(message);
            case 7:
                return new BadFormatException(message);
            case 8:
                return new LzmaException(message);
            case 9:
                return new InternalException(message);
            case 10:
                return new UnsupportedFormatVersionException(message);
            case 11:
                return new OutOfMemoryException(true, message);
            default:
                String errorString = CTMJni.getErrorString(error);
                return new CTMException(errorString + ": " + message);

        }
    }
}
