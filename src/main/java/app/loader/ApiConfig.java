/*
 * Bundles the request initializer, application name and key for remote loaders.
 */
package app.loader;

import com.google.api.client.http.HttpRequestInitializer;

public interface ApiConfig {
	HttpRequestInitializer getInitializer();
	String getAppName();
	String getKey();
}
