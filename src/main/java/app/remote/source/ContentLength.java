/*
 * Determines the size of a URL's resource. If the target file exists with content, its length is
 * returned negated. In cache-only mode a missing or empty file yields 0. Otherwise an HTTP HEAD
 * request reads the content-length header. LengthFactory holds the logger, the file and the
 * cache-only flag, and creates one task per URL.
 */
package app.remote.source;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.util.LogLevel;
import app.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ContentLength extends BaseTask<URL, Long> {

	private static final String		logTag	= ContentLength.class.getSimpleName();

	private final File	file;

	private final boolean		cacheOnly;

	private ContentLength(LengthFactory factory, URL url) {
		super(factory.logger, url);
		this.file = factory.file;
		this.cacheOnly = factory.cacheOnly;
	}

	private long fileLength(File file) {
		try {
			// A missing or empty file, or one whose check is denied, gives 0 and so counts as not
			// stored.
			if (file.exists()) {
				return file.length();
			}
		} catch (SecurityException e) {
			reporter.log(LogLevel.ERROR, logTag, "Exception get file size: " + file, e);
		}
		return 0;
	}

	@Override
	public Long execute() {
		long len = fileLength(file);
		// the size of an already stored file is returned negated
		if (len > 0) {
			// For example, a stored 2048-byte file gives -2048.
			return -(len);
		} else if (cacheOnly) {
			return 0L;
		} else {
			// -1 stays the result when the header is missing or the request fails.
			long value = -1L;
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) key.openConnection();
				connection.setRequestMethod("HEAD");
				String length = connection.getHeaderField("content-length");
				if (length != null) {
					value = Long.parseLong(length);
				} else {
					reporter.log(LogLevel.ERROR, logTag, "No content length: " + key);
					setStatus(8);
				}
			} catch (IOException e) {
				reporter.log(LogLevel.ERROR, logTag, "Failed load: " + key, e);
				setStatus(3);
			} catch (NumberFormatException e) {
				reporter.log(LogLevel.ERROR, logTag, "Failed parse content length: " + key, e);
				setStatus(9);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			// Runs only when isFailed() is false; a negative parsed header value then gets status
			// 3 but is still returned.
			if (!isFailed()) {
				if (value < 0) {
					setStatus(3);
				}
			}
			return value;
		}
	}

	public static final class LengthFactory implements TaskFactory<URL, Long> {

		private final Logger	logger;
		private final File		file;
		private boolean			cacheOnly;

		public LengthFactory(Logger logger, File file) {
			this.logger = logger;
			this.file = file;
		}

		@Override
		public Task2<URL, Long> create(URL url) {
			return new ContentLength(this, url);
		}

		/**
		 * Affects only tasks created after this call, because each task copies the flag in its
		 * constructor.
		 */
		public void setCacheOnly(boolean cacheOnly) {
			this.cacheOnly = cacheOnly;
		}

	}

}
