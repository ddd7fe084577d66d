/*
 * Deferred run that saves the sync manager when no ready check is set or it reports ready, and
 * otherwise queues another run.
 */
package app.hangar.cache;

class RetryTask implements Runnable {
	
	RetryTask(SyncManager syncManager) {
		this.syncManager = syncManager;
	}
	
	@Override
	public void run() {
		if (syncManager.callback == null || syncManager.callback.isReady()) {
			syncManager.save();
		} else {
			syncManager.scheduleDeferredRun();
		}
	}
	
	final SyncManager syncManager;
	
}
