/*
 * Hands save results to the manager's scheduler: failures become FlagErrorTask and successes
 * FlagUpdateTask, each carrying the file and result.
 */
package app.cache.store;

import app.cache.loader.ResultListener;

import java.io.File;

class FlagListener implements ResultListener<File, Boolean> {
	final SellerItemsManager cache;

	FlagListener(SellerItemsManager cache) {
		this.cache = cache;
	}

	@Override
	public void onFailure(File file, int errorCode) {
		this.cache.scheduler.submit(new FlagErrorTask(this, file, errorCode));
	}

	@Override
	public void onSuccess(File file, Boolean flag) {
		this.cache.scheduler.submit(new FlagUpdateTask(this, file, flag));
	}
}
