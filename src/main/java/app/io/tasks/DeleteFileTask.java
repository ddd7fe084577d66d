/*
 * Deletes the key file when a task made by Factory runs, and returns the outcome of File.delete as
 * the task result.
 */
package app.io.tasks;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.util.Logger;

import java.io.File;

/**
 * Deletes a specified file
 */
public final class DeleteFileTask extends BaseTask<File, Boolean> {

    private DeleteFileTask(Factory factory, File key) {super(factory.logger, key);}

    @Override
    public Boolean execute() {
        // This stays null when a SecurityException blocks the delete. Callers therefore see three
        // outcomes: true, false, or null when the check denies access.
        Boolean result = null;
        try {
            result = key.delete();
        } catch (SecurityException ignored) {
        }
        return result;
    }

    public static final class Factory implements TaskFactory<File, Boolean> {
        private final Logger logger;

        public Factory(Logger logger) {this.logger = logger;}

        @Override
        public Task2<File, Boolean> create(File key) {
            return new DeleteFileTask(this, key);
        }
    }
}
