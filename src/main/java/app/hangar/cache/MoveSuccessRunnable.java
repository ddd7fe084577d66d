package app.hangar.cache;

/**
 * A success runnable that renames the hangar in the selection sets and notifies the callback.
 */
class MoveSuccessRunnable implements Runnable {
    final MoveCallback owner;

    MoveSuccessRunnable(MoveCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The selection sets are renamed before the callback runs, so the callback already sees
        // the new name.
        owner.manager.moveShipInSets(owner.sourceName, owner.destName);
        HangarApi.FileMoveCallback callback = (HangarApi.FileMoveCallback) owner.callbackRef.get();
        if (callback != null) {
            callback.onMoved(true, owner.sourceName, owner.destName);
        }
    }
}
