/*
 * Scheduled task that delivers a loaded sell item list for one key to the manager's
 * onHangarLoaded.
 */
package app.cache.store;

import app.model.SellItemList;

class ItemUpdateTask implements Runnable {
	final String key;
	final SellItemList item;
	final SellerItemsManager cache;

	ItemUpdateTask(SellerItemsManager cache, String key, SellItemList item) {
		this.cache = cache;
		this.key = key;
		this.item = item;
	}

	@Override
	public void run() {
		this.cache.onHangarLoaded(this.key, this.item);
	}
}
