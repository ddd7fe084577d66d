package app.hangar.cache;

import app.cache.loader.ResultListener;

import java.lang.ref.WeakReference;

/**
 * A result listener for a hangar conversion. Based on the result, it posts a runnable to the
 * manager's executor that will execute the appropriate callback.
 */
class LoadCallback implements ResultListener<String, Void> {
    final HangarManager manager;
    /**
     * The caller's callback is held weakly, so a pending conversion does not keep it reachable.
     */
    final WeakReference callbackRef;
    final String sourceName;
    final String destName;

    LoadCallback(HangarManager manager, WeakReference callbackRef, String sourceName, String destName) {
        this.manager = manager;
        this.callbackRef = callbackRef;
        this.sourceName = sourceName;
        this.destName = destName;
    }

    @Override
    public void onFailure(String key, int errorCode) {
        // The key and error code are ignored. Both outcomes are handed to the manager's executor,
        // so callbacks never run on the reporting thread.
        manager.uiExecutor.submit(new FailureNotifier(this));
    }

    @Override
    public void onSuccess(String key, Void value) {
        manager.uiExecutor.submit(new SuccessNotifier(this));
    }
}
