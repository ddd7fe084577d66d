/*
 * Runs on the BatchLoader's dispatcher to finish a batch. It frees the owner for a new
 * startLoading call and passes the result and position maps to the listener at most once.
 */
package app.search;

import app.model.UpgradePath;
import app.search.ranking.TopResults;

import java.util.Map;

class LoadCallbackRunner implements Runnable {
	final BatchLoader owner;
	final Map<UpgradePath, TopResults> results;
	final Map<UpgradePath, Integer> positions;

	LoadCallbackRunner(BatchLoader parent,
			Map<UpgradePath, TopResults> results,
			Map<UpgradePath, Integer> positions) {
		this.owner = parent;
		this.results = results;
		this.positions = positions;
	}

	@Override
	public void run() {
		this.owner.pendingBatch = null;
		if (this.owner.listener != null) {
			this.owner.listener.onLoaded(this.results, this.positions);
			this.owner.listener = null;
		}
	}
	
}
