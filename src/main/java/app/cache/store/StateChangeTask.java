package app.cache.store;

import app.model.UpgradePathList;

/**
 * Turns a load failure code into a cache callback on the scheduler it was submitted to.
 */
class StateChangeTask implements Runnable
{
	final HangarCache cache;
	final int state;

	StateChangeTask( HangarCache cache, int state )
	{
		this.cache = cache;
		this.state = state;
	}

	@Override
	public void run()
	{
		// state 5 is handled as a successful load of an empty list
		if( state == 5 ) {
			cache.onLoadComplete( new UpgradePathList() );
		} else {
			cache.onLoadError( state );
		}
	}
}
