/*
 * Downloads a URL into a fixed target file in 4096-byte chunks and returns that file. When the
 * task ended in failure, it deletes the file and returns null instead. File creation, write and
 * close errors set status 7; connection and response errors set 2 or 3. FileFactory holds one
 * target file, so every task it creates writes to the same path.
 */
package app.remote.source;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.util.FileUtil;
import app.util.IoUtils;
import app.util.LogLevel;
import app.util.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownServiceException;

public final class FileDownload extends BaseTask<URL, File> {

	private static final String							logTag	= FileDownload.class.getSimpleName();

	private final File									targetFile;

	private FileDownload(FileFactory factory, URL url) {
		super(factory.logger, url);
		this.targetFile = factory.targetFile;
	}

	private void deleteFile(File file) {
		if (file.exists()) {
			if (!file.delete()) {
				reporter.log(LogLevel.WARNING, logTag, "Failed delete file: " + file);
			}
		}
	}

	@Override
	public File execute() {
		DataInputStream in = null;
		DataOutputStream fOut = null;

		try {
			// A failure here is only logged; if the directories are still absent, the
			// FileOutputStream below throws FileNotFoundException, which sets status 7.
			if (!FileUtil.ensureParentDirs(targetFile)) {
				reporter.log(LogLevel.WARNING, logTag, "Can't create directories for file: " + targetFile);
			}
			// The file is opened and truncated before connecting, so it exists even when the
			// request fails; the failure path at the end deletes it.
			fOut = new DataOutputStream(new FileOutputStream(targetFile));
			HttpURLConnection connection = (HttpURLConnection) key.openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = new DataInputStream(connection.getInputStream());
				final int bufferSize = 4096;
				byte[] buffer = new byte[bufferSize];
				int read;
				while ((read = in.read(buffer)) != -1) {
					// A write error stops copying, leaving a partial file that is deleted at the
					// end.
					try {
						fOut.write(buffer, 0, read);
					} catch (IOException e) {
						reporter.log(LogLevel.ERROR, logTag, "Failed write file: " + targetFile, e);
						setStatus(7);
						break;
					}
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
		} catch (FileNotFoundException e) {
			reporter.log(LogLevel.ERROR, logTag, "Can't create file: " + targetFile, e);
			setStatus(7);
		} catch (IOException e) {
			reporter.log(LogLevel.ERROR, logTag, "Failed load: " + key, e);
			setStatus(3);
		} finally {
			IoUtils.close(in);
			// A close failure sets status 7 only when the task has not already failed, so an
			// earlier status is kept.
			if (!IoUtils.close(fOut)) {
				if (!isFailed()) {
					reporter.log(LogLevel.ERROR, logTag, "Can't close file: " + targetFile);
					setStatus(7);
				}
			}
		}

		if (!isFailed()) {
			return targetFile;
		} else {
			// Removes partial or empty output from the target path; a failed delete is only
			// logged.
			this.deleteFile(targetFile);
			return null;
		}
	}

	public static final class FileFactory implements TaskFactory<URL, File> {

		private final Logger	logger;
		private final File		targetFile;

		public FileFactory(Logger logger, File targetFile) {
			this.logger = logger;
			this.targetFile = targetFile;
		}

		@Override
		public Task2<URL, File> create(URL url) {
			return new FileDownload(this, url);
		}

	}

}
