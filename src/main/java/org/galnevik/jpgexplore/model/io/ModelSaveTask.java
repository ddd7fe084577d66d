/*
 * Saves a FragmentStack to a file in two phases. Factory.create builds the task, and the task's
 * constructor serializes the stack into an in-memory buffer at once, so the file receives a
 * snapshot from creation time. Later changes to the stack are not included. execute then only
 * writes those bytes. A serialization failure sets status -1 without touching the file, and a
 * write or close failure sets status 7 and deletes whatever was written.
 */
package org.galnevik.jpgexplore.model.io;

import android.util.Log;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.util.FileUtil;
import app.util.IoUtils;
import app.util.LogLevel;
import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.galnevik.jpgexplore.navigation2.FragmentStack;

public final class ModelSaveTask extends BaseTask<File, Void> {
	public static final class Factory implements TaskFactory<File, Void> {
		private final FragmentStack stack;
		private final Logger logger;

		public Factory(Logger logger, FragmentStack stack) {
			this.logger = logger;
			this.stack = stack;
		}

		@Override
		public Task2<File, Void> create(File file) {
			return new ModelSaveTask(this, file);
		}
	}

	private static final String LOG_TAG = "d";
	/**
	 * Set once by the constructor. When false, execute stops before opening the file.
	 */
	private final boolean serialized;

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private ModelSaveTask(Factory factory, File file) {
		super(factory.logger, file);

		// Runs on the thread that calls Factory.create, not in execute.
		serialized = serializeModel(factory.stack);
	}

	@Override
	public Void execute() {
		if (!serialized) {
			// An earlier file at this path, if any, is left untouched.
			setStatus(-1);

			return null;
		}

		FileOutputStream fos = null;
		try {
			// Missing directories are only logged; the FileOutputStream below then throws, which
			// marks the task failed.
			if (!FileUtil.ensureParentDirs(key)) {
				reporter.log(LogLevel.WARNING, LOG_TAG, "Can't create directories for file: " + key);
			}

			fos = new FileOutputStream(key);
			buffer.writeTo(fos);
		} catch (IOException e) {
			setStatus(7);

			Log.e(LOG_TAG, "Failed write file: " + key, e);
		} finally {
			// A close that fails after a successful write also marks the task failed; a status
			// that is already failed is not set again.
			if (!IoUtils.closeQuietly(fos) && !isFailed()) {
				setStatus(7);
			}
		}

		// a partly written file is not kept
		if (isFailed()) {
			if (key.exists()) {
				if (!key.delete()) {
					Log.w(LOG_TAG, "Can't delete file: " + key);
				}
			}
		}

		return null;
	}

	/**
	 * Catches IOException and returns false. The buffer may then hold partial bytes, but execute
	 * never writes them.
	 */
	private boolean serializeModel(FragmentStack stack) {
		try {
			stack.save(buffer);

			return true;
		} catch (IOException e) {
			Log.e(LOG_TAG, "Failed serialize model: ", e);

			return false;
		}
	}
}
