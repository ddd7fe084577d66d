/*
 * Downloads the whole body of a URL into memory and returns it as a byte array, or null when the
 * task failed. The body is copied in 4096-byte chunks into a ByteArrayOutputStream. A non-200
 * response code or an I/O error sets status 3, and an unknown-service error sets status 2.
 * BytesFactory only carries the logger into each task.
 */
package app.remote.source;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.util.IoUtils;
import app.util.LogLevel;
import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownServiceException;

public final class UrlBytesFetch extends BaseTask<URL, byte[]> {

	private static final String							logTag	= UrlBytesFetch.class.getSimpleName();

	private UrlBytesFetch(Logger logger, URL url) {
		super(logger, url);
	}

	@Override
	public byte[] execute() {
		// Holds the entire body in memory; it is discarded when the task failed.
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DataInputStream in = null;

		try {
			// Opening the input stream sends the request; for HTTP error codes it throws, so those
			// responses reach the IOException handler rather than the else branch.
			HttpURLConnection connection = (HttpURLConnection) key.openConnection();
			in = new DataInputStream(connection.getInputStream());
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				final int bufferSize = 4096;
				byte[] buffer = new byte[bufferSize];
				int read;
				while ((read = in.read(buffer)) != -1) {
					bOut.write(buffer, 0, read);
				}
			} else {
				setStatus(3);
				reporter.log(
				             LogLevel.ERROR,
				             logTag,
				             "Failed with response code: " + connection.getResponseCode() + " and response message: " + connection.getResponseMessage());
			}
		} catch (UnknownServiceException e) {
			reporter.log(LogLevel.ERROR, logTag, "Failed load: " + key, e);
			setStatus(2);
		} catch (IOException e) {
			reporter.log(LogLevel.ERROR, logTag, "Failed load: " + key, e);
			setStatus(3);
		} finally {
			IoUtils.close(in);
		}

		if (!isFailed()) {
			return bOut.toByteArray();
		}

		return null;

	}

	public static final class BytesFactory implements TaskFactory<URL, byte[]> {

		private final Logger	logger;

		public BytesFactory(Logger logger) {
			this.logger = logger;
		}

		@Override
		public Task2<URL, byte[]> create(URL url) {
			return new UrlBytesFetch(logger, url);
		}

	}

}
