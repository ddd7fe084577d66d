/*
 * Runs on the manager's executor after a failed conversion, and reports false with the source and
 * destination names if the weakly held callback still exists.
 */
package app.hangar.cache;

/**
 * A notifier runnable that calls onConverted callback with success = false.
 */
class FailureNotifier implements Runnable {
    final LoadCallback callback;

    FailureNotifier(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        HangarApi.ConvertCallback callback = (HangarApi.ConvertCallback) this.callback.callbackRef.get();
        if (callback != null) {
            callback.onConverted(false, this.callback.sourceName, this.callback.destName);
        }
    }
}
