/*
 * Runs fragment-stack saves, loads and file deletions on one shared executor. loadFile and
 * storeFile each pass a file key, a task factory built around the storage logger, and a listener
 * to a SimpleLoadingCache. The cache runs the task and reports through the listener and the
 * returned handle. delete submits a plain task to the same executor, and close() closes both
 * caches before shutting the executor down.
 */
package org.galnevik.jpgexplore.loader;

import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.cache.loader.SimpleLoadingCache;
import app.util.Logger;
import app.util.ThreadPools;

import java.io.Closeable;
import java.io.File;
import java.util.concurrent.ExecutorService;

import org.galnevik.jpgexplore.model.io.ModelLoadTask;
import org.galnevik.jpgexplore.model.io.ModelSaveTask;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.FragmentStack;

public final class ResourceLoader
        implements Closeable {
    // Resource caches
    private final SimpleLoadingCache<File, FragmentStack> fileCache;
    private final SimpleLoadingCache<File, Void> deleteCache;
    // Helpers
    private final ExecutorService executor = ThreadPools.newTimedPool("ResLoader", 5000L);
    private final Logger storage;


    public ResourceLoader(Logger storage) {
        this.storage = storage;

        fileCache = new SimpleLoadingCache<>(executor);
        deleteCache = new SimpleLoadingCache<>(executor);
    }

    public ListenerHandle<File, Void> storeFile(File f, FragmentStack fs, ResultListener<File, Void> listener) {
        ModelSaveTask.Factory taskFactory = new ModelSaveTask.Factory(storage, fs);
        // Saves go through deleteCache, keyed by the file, so their result type is Void.
        return deleteCache.getAsync(f, taskFactory, listener);
    }

    public ListenerHandle<File, FragmentStack> loadFile(File f, FragmentFactory factory, ResultListener<File, FragmentStack> listener) {
        ModelLoadTask.Factory taskFactory = new ModelLoadTask.Factory(storage, factory);
        return fileCache.getAsync(f, taskFactory, listener);
    }

    public void delete(File file) {
        executor.submit(new FileDeleteTask(this, file));
    }

    /**
     * Closes both caches and shuts down the executor.
     */
    @Override
    public void close() {
        fileCache.close();
        deleteCache.close();
        // shutdown() lets already submitted tasks finish but accepts no new ones, so delete() must
        // not be called after close().
        executor.shutdown();
    }
}
