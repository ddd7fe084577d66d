/*
 * Places a path on the https starship42.com host and passes it through ServerSetting.redirect. A
 * null path, or a URL that cannot be formed, is logged and yields null. Unlike ApiUrlBuilder, a
 * full URL string is not accepted as is.
 */
package app.loader;

import app.remote.source.ServerSetting;
import app.util.LogLevel;
import app.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;

public final class StarshipUrlBuilder implements UrlBuilder {
	private static final String TAG = StarshipUrlBuilder.class.getSimpleName();

	private final Logger context;
	private String path;

 	StarshipUrlBuilder(Logger context) {
		this.context = context;
	}
	
	@Override
	public UrlBuilder withPath(String path) {
		this.path = path;
		return this;
	}

	@Override
	public URL build() {
		if (path != null) {
			try {
				return ServerSetting.redirect(new URL("https", "starship42.com", path));
			} catch (MalformedURLException e) {
				context.log(LogLevel.ERROR, TAG, "Failed build url from path: " + path);
				return null;
			}
		} else {
			context.log(LogLevel.WARNING, TAG, "Failed build url: path is null");
			return null;
		}
	}
}
