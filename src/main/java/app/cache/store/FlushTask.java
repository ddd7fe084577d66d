/*
 * Runnable that calls HangarCache.saveItems; scheduleSave queues it.
 */
package app.cache.store;

class FlushTask implements Runnable
{
	final HangarCache cache;

	FlushTask( HangarCache cache )
	{
		this.cache = cache;
	}

	@Override
	public void run()
	{
		cache.saveItems();
	}
}
