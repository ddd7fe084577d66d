/*
 * Maps a numeric source code to a URL builder; any code other than 0 or 1 yields null.
 */
package app.loader;

import app.util.Logger;

public class UrlBuilderFactory {
	private final Logger logger;

	public UrlBuilderFactory(Logger logger) {
		this.logger = logger;
	}

	public UrlBuilder create(int source) {
		// 0 builds starship42.com urls, 1 builds robertsspaceindustries.com urls
		switch (source) {
		case 0:
			return new StarshipUrlBuilder(logger);
		case 1:
			return new ApiUrlBuilder(logger);
		default:
			return null;
		}
	}
}
