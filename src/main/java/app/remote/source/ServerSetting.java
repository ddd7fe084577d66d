package app.remote.source;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Java system property jpgexplore.server (scheme, host and port, e.g. http://127.0.0.1:8080)
 * sends the requests meant for outside hosts to that server. Unset, every URL keeps its own host.
 */
public final class ServerSetting {

	private ServerSetting() {
	}

	/**
	 * Returns url with the path and query kept on the set server, or url itself when the property
	 * is unset.
	 */
	public static URL redirect(URL url) throws MalformedURLException {
		String server = System.getProperty("jpgexplore.server");
		return server == null || server.isEmpty() ? url : new URL(new URL(server), url.getFile());
	}
}
