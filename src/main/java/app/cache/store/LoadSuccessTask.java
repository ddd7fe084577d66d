/*
 * Scheduled task that hands a loaded file's node to onShipsLoaded; the node is cast to
 * SellItemList, so any other type throws ClassCastException when run.
 */
package app.cache.store;

import app.model.NodeSerializable;
import app.model.SellItemList;

import java.io.File;

class LoadSuccessTask implements Runnable {
	final FileLoadListener owner;
	final File file;
	final NodeSerializable item;

	LoadSuccessTask(FileLoadListener owner, File file, NodeSerializable item) {
		this.owner = owner;
		this.file = file;
		this.item = item;
	}

	@Override
	public void run() {
		this.owner.cache.onShipsLoaded(this.file, (SellItemList) this.item);
	}
}
