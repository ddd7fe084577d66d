/*
 * Turns a path into a URL. A string that already parses as a URL is used as is; otherwise the path
 * is placed on the https robertsspaceindustries.com host and passed through
 * ServerSetting.redirect. Failures are logged and yield null.
 */
package app.loader;

import app.remote.source.ServerSetting;
import app.util.LogLevel;
import app.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;

public final class ApiUrlBuilder implements UrlBuilder {
	private static final String TAG = ApiUrlBuilder.class.getSimpleName();

	private final Logger context;

	private String path;

	public ApiUrlBuilder(Logger context) {
		this.context = context;
	}

	@Override
	public UrlBuilder withPath(String path) {
		setPath(path);
		return this;
	}

	public ApiUrlBuilder setPath(String path) {
		this.path = path;
		return this;
	}

	@Override
	public URL build() {
		if (path == null) {
			context.log(LogLevel.WARNING, TAG, "Failed build url: path is null");
			return null;
		}

		// A string with a protocol parses directly. A relative one such as /ship-matrix/index has
		// none, so parsing throws and the host-based form is tried.
		URL url = parseUrl(path);
		if (url == null) {
			url = rsiUrl(path);
			if (url == null) {
				context.log(LogLevel.ERROR, TAG, "Failed build url from path: " + path);
			}
		}
		return url;
	}

	private static URL parseUrl(String path) {
		try {
			return new URL(path);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	private static URL rsiUrl(String path) {
		try {
			return ServerSetting.redirect(new URL("https", "robertsspaceindustries.com", path));
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
