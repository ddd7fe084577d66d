/*
 * Passes a StreamHangarCache read failure code to onLoadError, run from the cache's scheduler.
 */
package app.cache.store;

class InputStateTask implements Runnable
{
	final StreamHangarCache cache;
	final int state;

	InputStateTask( StreamHangarCache cache, int state )
	{
		this.cache = cache;
		this.state = state;
	}

	@Override
	public void run()
	{
		cache.onLoadError( state );
	}
}
