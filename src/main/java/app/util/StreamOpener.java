/*
 * Opens an InputStream for the given path string.
 */
package app.util;

import java.io.InputStream;

public interface StreamOpener {
	InputStream open(String path);
}
