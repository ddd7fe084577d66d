/*
 * Fluent contract for turning a path into a URL.
 */
package app.loader;

import java.net.URL;

public interface UrlBuilder {
	UrlBuilder withPath(String path);
	URL build();
}
