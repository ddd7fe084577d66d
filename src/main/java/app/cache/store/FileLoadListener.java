/*
 * Passes file load results to the manager's scheduler, so onShipsLoaded or onShipsLoadFailed run
 * there as tasks instead of directly inside the loader callback.
 */
package app.cache.store;

import app.cache.loader.ResultListener;
import app.model.NodeSerializable;

import java.io.File;

class FileLoadListener implements ResultListener<File, NodeSerializable> {
	final SellerItemsManager cache;

	FileLoadListener(SellerItemsManager cache) {
		this.cache = cache;
	}

	@Override
	public void onFailure(File file, int errorCode) {
		this.cache.scheduler.submit(new LoadErrorTask(this, file, errorCode));
	}

	@Override
	public void onSuccess(File file, NodeSerializable item) {
		this.cache.scheduler.submit(new LoadSuccessTask(this, file, item));
	}
}
