package app.hangar.cache;

import app.cache.loader.ResultListener;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * A file store callback that posts a runnable to the manager's executor to handle the result of
 * renaming a hangar.
 */
class MoveCallback implements ResultListener<File, Boolean> {
    final HangarManager manager;
    final String sourceName;
    final String destName;
    /**
     * This is held weakly, so a pending rename does not keep the caller's callback reachable.
     */
    final WeakReference callbackRef;

    MoveCallback(HangarManager manager, String sourceName, String destName, WeakReference callbackRef) {
        this.manager = manager;
        this.sourceName = sourceName;
        this.destName = destName;
        this.callbackRef = callbackRef;
    }

    @Override
    public void onFailure(File file, int errorCode) {
        // The file and error code are ignored. The result is handed to the manager's executor, not
        // handled on the reporting thread.
        manager.uiExecutor.submit(new MoveFailureRunnable(this));
    }

    @Override
    public void onSuccess(File file, Boolean success) {
        // The selection sets are updated on the executor together with the success notice, never
        // on the reporting thread.
        manager.uiExecutor.submit(new MoveSuccessRunnable(this));
    }
}
