/*
 * Carries the loaded-file and error maps from FileHangarStore.deliver to onSaveFinished, so the
 * merge runs on the store's scheduler.
 */
package app.cache.store;

import java.util.Map;

class MapFlushTask implements Runnable
{
	final FileHangarStore store;
	final Map saved;
	final Map errors;

	MapFlushTask( FileHangarStore store, Map saved, Map errors )
	{
		this.store = store;
		this.saved = saved;
		this.errors = errors;
	}

	@Override
	public void run()
	{
		store.onSaveFinished( saved, errors );
	}
}
