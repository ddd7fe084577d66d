/*
 * Background task that reads a FragmentStack back from a file with FragmentStack.load, using the
 * fragment factory given to its Factory. The Factory holds the logger and the fragment factory and
 * creates one task per file. When loading yields null, the task sets status 4 and returns null, so
 * callers must check for a null result.
 */
package org.galnevik.jpgexplore.model.io;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.util.Logger;

import java.io.File;

import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.FragmentStack;

public final class ModelLoadTask extends BaseTask<File, FragmentStack> {
	public static final class Factory implements TaskFactory<File, FragmentStack> {
		private final FragmentFactory fragmentFactory;
		private final Logger logger;

		public Factory(Logger logger, FragmentFactory factory) {
			this.logger = logger;
			fragmentFactory = factory;
		}

		@Override
		public Task2<File, FragmentStack> create(File file) {
			return new ModelLoadTask(this, file);
		}
	}

	private final FragmentFactory fragmentFactory;

	private ModelLoadTask(Factory factory, File file) {
		super(factory.logger, file);

		fragmentFactory = factory.fragmentFactory;
	}

	@Override
	public FragmentStack execute() {
		// key holds the File that was passed to the constructor through super.
		FragmentStack stack = FragmentStack.load(key, fragmentFactory);

		if (stack == null) {
			setStatus(4);
		}

		return stack;
	}
}
