/*
 * Scheduled task that passes a completed save's file and returned flag to onSellerItemsSaved on
 * the manager.
 */
package app.cache.store;

import java.io.File;

class FlagUpdateTask implements Runnable {
	final FlagListener owner;
	final File file;
	final Boolean flag;

	FlagUpdateTask(FlagListener owner, File file, Boolean flag) {
		this.owner = owner;
		this.file = file;
		this.flag = flag;
	}

	@Override
	public void run() {
		this.owner.cache.onSellerItemsSaved(this.file, this.flag);
	}
}
