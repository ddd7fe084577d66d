/*
 * Runs StreamHangarCache.onLoadComplete on its scheduler with the node cast to ItemsByOwner; a
 * node of any other type throws ClassCastException.
 */
package app.cache.store;

import app.model.ItemsByOwner;
import app.model.NodeSerializable;

class InputLoadTask implements Runnable
{
	final StreamHangarCache cache;
	final NodeSerializable node;

	InputLoadTask( StreamHangarCache cache, NodeSerializable node )
	{
		this.cache = cache;
		this.node = node;
	}

	@Override
	public void run()
	{
		cache.onLoadComplete( (ItemsByOwner) node );
	}
}
