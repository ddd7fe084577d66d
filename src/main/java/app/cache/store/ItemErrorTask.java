/*
 * Scheduled task that reports a failed hangar load for one key, with its error code, to the
 * manager.
 */
package app.cache.store;

class ItemErrorTask implements Runnable {
	final String key;
	final int code;
	final SellerItemsManager cache;

	ItemErrorTask(SellerItemsManager cache, String key, int code) {
		this.cache = cache;
		this.key = key;
		this.code = code;
	}

	@Override
	public void run() {
		this.cache.onHangarLoadFailed(this.key, this.code);
	}
}
