/*
 * Runs HangarCache.onLoadComplete on the UI scheduler with the loaded node, cast to
 * UpgradePathList, so a node of any other type throws ClassCastException.
 */
package app.cache.store;

import app.model.NodeSerializable;
import app.model.UpgradePathList;

class HangarLoadTask implements Runnable
{
	final HangarCache cache;
	final NodeSerializable node;

	HangarLoadTask( HangarCache cache, NodeSerializable node )
	{
		this.cache = cache;
		this.node = node;
	}

	@Override
	public void run()
	{
		cache.onLoadComplete( (UpgradePathList) node );
	}
}
