/*
 * Runs on the manager's executor after a successful conversion, and reports true with the source
 * and destination names if the weakly held callback still exists.
 */
package app.hangar.cache;

/**
 * A notifier runnable that calls onConverted callback with success = true.
 */
class SuccessNotifier implements Runnable {
    final LoadCallback callback;

    SuccessNotifier(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        HangarApi.ConvertCallback callback = (HangarApi.ConvertCallback) this.callback.callbackRef.get();
        if (callback != null) {
            callback.onConverted(true, this.callback.sourceName, this.callback.destName);
        }
    }
}
