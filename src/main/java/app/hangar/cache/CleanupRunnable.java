/*
 * Runs on the manager's executor after an asynchronous removal. It drops each requested name the
 * index no longer holds from both selection sets, then notifies the weakly held callback if it is
 * still reachable.
 */
package app.hangar.cache;

import java.util.Collection;
import java.util.Map;

/**
 * A cleanup task runnable that removes stale selection entries and calls the cleanup callback.
 */
class CleanupRunnable implements Runnable {
    final FileCallback owner;
    final Map results;

    CleanupRunnable(FileCallback owner, Map results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void run() {
        for (String fileName : (Collection<String>) owner.files) {
            if (!owner.manager.isKnownShip(fileName)) {
                owner.manager.moveShipInSets(fileName, null);
            }
        }
        HangarApi.CleanupCallback callback = (HangarApi.CleanupCallback) owner.callbackRef.get();
        if (callback != null) {
            // Success means the failure map is empty. For example, two names removed with no
            // failures report true.
            callback.onCleaned(results.isEmpty(), owner.files);
        }
    }
}
