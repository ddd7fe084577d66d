/*
 * Set of ranking Results with membership test, add and remove, plus a result listener.
 */
package app.cache.store;

import app.callback.ResultListener;
import app.search.ranking.Result;

public interface CacheTarget {
	void setListener(ResultListener l);

	boolean containsItem(Result r);

	boolean removeItem(Result r);

	boolean addItem(Result r);
}
