/*
 * Scheduled task that reports a failed seller items save, with its file and error code, to the
 * manager.
 */
package app.cache.store;

import java.io.File;

class FlagErrorTask implements Runnable {
	final FlagListener owner;
	final File file;
	final int code;

	FlagErrorTask(FlagListener owner, File file, int code) {
		this.owner = owner;
		this.file = file;
		this.code = code;
	}

	@Override
	public void run() {
		this.owner.cache.onSellerItemsSaveFailed(this.file, this.code);
	}
}
