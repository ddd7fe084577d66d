/*
 * Logs each hangar file write started by FileHangarStore.saveHangars, as an error with its code on
 * failure or as info with its status on success. It uses the store's logger and tag.
 */
package app.cache.store;

import app.cache.loader.ResultListener;
import app.util.LogLevel;

import java.io.File;

class SaveHangarLogger implements ResultListener<File, Boolean>
{
	final FileHangarStore store;

	SaveHangarLogger( FileHangarStore store )
	{
		this.store = store;
	}

	@Override
	public void onFailure( File file, int errorCode )
	{
		store.logger.log( LogLevel.ERROR, FileHangarStore.logTag, "save hangar failed: " + file + " with error code: " + errorCode );
	}

	@Override
	public void onSuccess( File file, Boolean result )
	{
		store.logger.log( LogLevel.INFO, FileHangarStore.logTag, "save hangar complete: " + file + " with status: " + result );
	}
}
