package app.hangar.cache;

/**
 * A failure runnable that notifies the callback of movement failure.
 */
class MoveFailureRunnable implements Runnable {
    final MoveCallback owner;

    MoveFailureRunnable(MoveCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // On failure the selection sets are left untouched. Only a still-reachable callback is
        // told.
        HangarApi.FileMoveCallback callback = (HangarApi.FileMoveCallback) owner.callbackRef.get();
        if (callback != null) {
            callback.onMoved(false, owner.sourceName, owner.destName);
        }
    }
}
