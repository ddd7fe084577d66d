/*
 * Receives the outcome of an asynchronous removal of hangar items and queues a CleanupRunnable on
 * the manager's executor with the failure map and the requested names.
 */
package app.hangar.cache;

import app.cache.loader.BatchSink;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;

/**
 * A file removal callback that submits a cleanup runnable to the manager's executor.
 */
class FileCallback implements BatchSink<File, Boolean> {
    final HangarManager manager;
    final Collection files;
    /**
     * Weak, so a caller that drops its callback is simply not notified.
     */
    final WeakReference callbackRef;

    FileCallback(HangarManager manager, Collection files, WeakReference callbackRef) {
        this.manager = manager;
        this.files = files;
        this.callbackRef = callbackRef;
    }

    @Override
    public void deliver(Map<File, Boolean> results, Map<File, Integer> failures) {
        this.manager.uiExecutor.submit(new CleanupRunnable(this, failures));
    }
}
