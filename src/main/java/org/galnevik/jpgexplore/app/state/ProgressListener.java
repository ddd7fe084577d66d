/*
 * Adapts sync state callbacks to AppComponentImpl.showSyncError, passing the application as the
 * Context for the toast and forwarding the state and index unchanged.
 */
package org.galnevik.jpgexplore.app.state;

import android.app.Application;

import app.hangar.cache.SyncController;

class ProgressListener implements SyncController.StateListener {
	final AppComponentImpl owner;
	final Application application;

	ProgressListener(AppComponentImpl owner, Application application) {
		this.owner = owner;
		this.application = application;
	}

	@Override
	public void onProgress(SyncController.SyncState syncState, int index) {
		owner.showSyncError(application, syncState, index);
	}
}
