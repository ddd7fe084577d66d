/*
 * Takes queries through enqueue, which can be interrupted, and exposes the accumulated results.
 */
package app.search.ranking;

import app.model.UpgradePath;

public interface TaskQueue {

	TopResults getResults();

	void enqueue(UpgradePath searchQuery) throws InterruptedException;

}
