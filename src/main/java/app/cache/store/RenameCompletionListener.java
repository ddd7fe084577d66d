/*
 * Finishes FileHangarStore.renameHangar once the new hangar file is written. On success it removes
 * the old owner from the index, deletes the old file and reports true. On failure it reports code
 * 1 instead of the write's own code.
 */
package app.cache.store;

import app.cache.loader.ResultListener;

import java.io.File;

class RenameCompletionListener implements ResultListener<File, Boolean>
{
	final FileHangarStore store;
	final String oldName;
	final ResultListener callback;

	RenameCompletionListener( FileHangarStore store, String oldName, ResultListener callback )
	{
		this.store = store;
		this.oldName = oldName;
		this.callback = callback;
	}

	@Override
	public void onFailure( File file, int code )
	{
		this.callback.onFailure( file, 1 );
	}

	@Override
	public void onSuccess( File file, Boolean result )
	{
		this.store.removeOwnerItems( this.oldName );
		this.callback.onSuccess( file, Boolean.valueOf( true ) );
	}
}
