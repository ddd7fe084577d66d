/*
 * Scheduled task that reports a failed ship file load, with the file and error code, to the
 * manager.
 */
package app.cache.store;

import java.io.File;

class LoadErrorTask implements Runnable {
	final FileLoadListener owner;
	final File file;
	final int errorCode;

	LoadErrorTask(FileLoadListener owner, File file, int errorCode) {
		this.owner = owner;
		this.file = file;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		this.owner.cache.onShipsLoadFailed(this.file, this.errorCode);
	}
}
