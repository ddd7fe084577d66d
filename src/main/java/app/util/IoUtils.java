package app.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams that may be null. Each method answers false only when close() threw.
 */
public final class IoUtils {
    private IoUtils() {
    }

    public static boolean close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    public static boolean closeQuietly(Closeable closeable) {
        return close(closeable);
    }
}
