/*
 * Keeps a list of ranking Results in memory and stores it as one file through AssetLoader.
 * setListener starts the file load on first use. The loader callbacks post HangarLoadTask or
 * StateChangeTask to the UI scheduler, and these end in onLoadComplete or onLoadError, which
 * notify the weakly held listener. Once loaded, each add or remove queues a FlushTask on the
 * background scheduler, and saveItems writes the list.
 */
package app.cache.store;

import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.model.NodeSerializable;
import app.model.UpgradePathList;
import app.search.AssetLoader;
import app.search.ranking.Result;
import app.util.Logger;
import app.util.TaskScheduler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;

public final class HangarCache implements CacheTarget, ResultListener<File, NodeSerializable>
{
	private final AssetLoader storage;
	private final File directory;
	private final UpgradePathList items = new UpgradePathList();
	private boolean loaded;
	/**
	 * Held weakly, so a listener no longer referenced elsewhere gets no callback; it starts empty,
	 * so get returns null until setListener.
	 */
	private WeakReference<app.callback.ResultListener> listener = new WeakReference<>( null );
	private ListenerHandle<File, NodeSerializable> pendingRequest;
	/**
	 * Set by scheduleSave and cleared by saveItems; clearAll flushes when it is still set.
	 */
	private boolean savePending;
	private final Logger logger;
	private final TaskScheduler uiExecutor;
	private final TaskScheduler backgroundExecutor;

	public HangarCache( AssetLoader storage,
						Logger logger,
						TaskScheduler uiExecutor,
						TaskScheduler backgroundExecutor,
						File directory )
	{
		this.storage = storage;
		this.logger = logger;
		this.uiExecutor = uiExecutor;
		this.backgroundExecutor = backgroundExecutor;
		this.directory = directory;
	}

	void onLoadError( int code )
	{
		this.pendingRequest = null;
		this.loaded = false;
		notifyListener( null, false );
	}

	void onLoadComplete( UpgradePathList upgradePaths )
	{
		this.pendingRequest = null;
		this.loaded = true;
		boolean hadItems = !this.items.isEmpty();
		// Only loaded entries not already present are added, so items added in memory before the
		// load are kept next to them.
		addItems( upgradePaths );
		notifyListener( this.items, true );
		// items added before the load finished have not been written yet
		if( hadItems ) {
			saveItems();
		}
	}

	private void notifyListener( UpgradePathList targetCache, boolean b )
	{
		app.callback.ResultListener l = this.listener.get();
		if( l != null ) {
			l.onResult( targetCache, b );
		}
	}

	private void scheduleSave( int delayMs )
	{
		this.savePending = true;
		// Each change submits its own FlushTask with a one second delay; saveItems clears the
		// background scheduler before writing.
		this.backgroundExecutor.submitWithPriority( new FlushTask( this ), delayMs );
	}

	private boolean addItems( Collection<Result> results )
	{
		boolean dirty = false;
		for( Result r : results ) {
			if( addItemIfAbsent( r ) ) {
				dirty = true;
			}
		}
		return dirty;
	}

	/**
	 * Checking before adding keeps the list free of duplicates; returns true only when the item
	 * was new.
	 */
	private boolean addItemIfAbsent( Result r )
	{
		if( !this.items.contains( r ) ) {
			this.items.add( r );
			return true;
		}
		return false;
	}

	public void clearAll()
	{
		// Drops queued work on both schedulers and cancels an in-flight load, then writes any
		// change whose flush was still pending.
		this.uiExecutor.clear();
		this.backgroundExecutor.clear();
		ListenerHandle pending = this.pendingRequest;
		if( pending != null ) {
			pending.unregister( true );
			this.pendingRequest = null;
		}
		if( this.savePending ) {
			saveItems();
		}
	}

	@Override
	public void setListener( app.callback.ResultListener cache )
	{
		if( this.loaded ) {
			// When already loaded, the listener is called at once and is not kept.
			cache.onResult( this.items, true );
		} else {
			this.listener = new WeakReference<>( cache );
			// Only one load runs at a time; calls made before it ends just replace the listener.
			if( this.pendingRequest == null ) {
				UpgradePathList.UpgradePathListLoader loader = new UpgradePathList.UpgradePathListLoader( this.logger );
				this.pendingRequest = this.storage.loadFileObject( this.directory, loader, this );
			}
		}
	}

	@Override
	public void onFailure( File ignored, int code )
	{
		uiExecutor.submit( new StateChangeTask( this, code ) );
	}

	@Override
	public void onSuccess( File ignored, NodeSerializable node )
	{
		uiExecutor.submit( new HangarLoadTask( this, node ) );
	}

	@Override
	public boolean containsItem( Result item )
	{
		return this.items.contains( item );
	}

	@Override
	public boolean removeItem( Result item )
	{
		// Before loading, the item still leaves the list, but false is returned and no save is
		// queued.
		if( this.items.remove( item ) && this.loaded ) {
			scheduleSave( 1000 );
			return true;
		}
		return false;
	}

	@Override
	public boolean addItem( Result item )
	{
		// An item added before loading is kept but false is returned; onLoadComplete saves it once
		// the load ends.
		if( addItemIfAbsent( item ) && this.loaded ) {
			scheduleSave( 1000 );
			return true;
		}
		return false;
	}

	public boolean saveItems()
	{
		this.savePending = false;
		// Writes nothing and returns false until loaded; the pending flag is cleared either way.
		if( this.loaded ) {
			this.backgroundExecutor.clear();
			this.storage.writeFile( this.directory, new UpgradePathList( this.items ), new NoOpSaveCallback( this ) );
			return true;
		}
		return false;
	}
}
