/*
 * Closeable loader that takes back a file it produced for a URL.
 */
package app.loader;

import java.io.Closeable;
import java.io.File;
import java.net.URL;

public interface FileLoader extends Closeable {
	void release(URL url, File file);
}
