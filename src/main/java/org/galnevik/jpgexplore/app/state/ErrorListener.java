/*
 * Adapts the page loader's item-load callback to AppComponentImpl.showMarketError. It passes the
 * policy and index unchanged, with the application as the Context for the toast.
 */
package org.galnevik.jpgexplore.app.state;

import android.app.Application;

import app.cache.store.HangarItemStore;
import app.model.LoadPolicy;

class ErrorListener implements HangarItemStore.ItemLoadCallback {
	final AppComponentImpl owner;
	final Application application;

	ErrorListener(AppComponentImpl owner, Application application) {
		this.owner = owner;
		this.application = application;
	}

	@Override
	public void onItemLoaded(LoadPolicy argument, int index) {
		owner.showMarketError(application, argument, index);
	}
}
