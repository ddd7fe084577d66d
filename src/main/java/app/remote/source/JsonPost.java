/*
 * Sends a JSON POST with an optional body and returns the response text, or null when the task
 * failed. The body is fixed when PostFactory.create runs, so setBody affects only tasks created
 * afterwards. Timeouts set status 1; protocol and unknown-service errors set 2; other I/O errors
 * and non-200 responses set 3.
 */
package app.remote.source;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.util.IoUtils;
import app.util.LogLevel;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownServiceException;

public final class JsonPost extends BaseTask<URL, String> {

	private static final String						logTag	= UrlTextFetcher.class.getSimpleName();

	private final String											body;

	private JsonPost(PostFactory factory, URL url, String body) {
		super(factory.logger, url);
		this.body = body;
	}

	@Override
	public String execute() {

		StringBuilder builder = new StringBuilder();
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) key.openConnection();

			connection.setRequestProperty("User-Agent", "");
			connection.setRequestMethod("POST");
			// Connect and read each time out after 10,000 ms, raising SocketTimeoutException,
			// which sets status 1.
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			// A 3xx reply is not followed and reaches the response-code check, which sets status
			// 3.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Content-Type", "application/json");

			connection.setDoInput(true);
			connection.setDoOutput(true);

			// With a null body, no output stream is opened.
			if (body != null) {
				OutputStream out = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
				writer.write(body);
				writer.flush();
				writer.close();
				out.close();
			}

			// When the body was written, getOutputStream has already connected, and this call has
			// no further effect.
			connection.connect();

			InputStream in = connection.getInputStream();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				setStatus(3);
				reporter.log(
				             LogLevel.ERROR,
				             logTag,
				             "Failed with response code: " + connection.getResponseCode() + " and response message: " + connection.getResponseMessage());
			} else {
				// An unknown length of -1 leaves the capacity unchanged, since ensureCapacity
				// ignores non-positive values.
				builder.ensureCapacity(connection.getContentLength());

				// The response is decoded as UTF-8.
				reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

				String nextLine;

				// readLine drops line terminators, so each line gets '\n' appended: a CRLF becomes
				// LF, and a final newline is added even if the response lacked one.
				while ((nextLine = reader.readLine()) != null) {
					builder.append(nextLine);
					builder.append('\n');
				}
			}
		} catch (SocketTimeoutException e) {
			reporter.log(LogLevel.ERROR, logTag, "Failed load: " + key, e);
			setStatus(1);
		} catch (ProtocolException e) {
			reporter.log(LogLevel.ERROR, logTag, "Failed load: " + key, e);
			setStatus(2);
		} catch (UnknownServiceException e) {
			reporter.log(LogLevel.ERROR, logTag, "Failed load: " + key, e);
			setStatus(2);
		} catch (IOException e) {
			reporter.log(LogLevel.ERROR, logTag, "Failed load: " + key, e);
			setStatus(3);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			IoUtils.close(reader);
		}

		if (!isFailed()) {
			return builder.toString();
		}

		return null;
	}

	public static final class PostFactory implements TaskFactory<URL, String> {

		private final Logger	logger;
		private String			body;

		public PostFactory(Logger logger) {
			this.logger = logger;
		}

		@Override
		public Task2<URL, String> create(URL url) {
			return new JsonPost(this, url, body);
		}

		public void setBody(String body) {
			this.body = body;
		}

	}

}
