/*
 * Declares the single access point for the app's shared services: the stores, loaders, sync and
 * sign-in managers, navigation, logging and settings. AppComponentImpl implements it and hands out
 * one instance per application through AppComponentImpl.get. Callers therefore fetch these
 * collaborators here rather than constructing their own, so every screen shares the same objects.
 */
package org.galnevik.jpgexplore.app.state;

import app.cache.store.CacheTarget;
import app.cache.store.HangarItemStore;
import app.cache.store.HangarStore;
import app.cache.store.SelectionSet;
import app.cache.store.ShipCollection;
import app.cache.store.SlotHolder;
import app.hangar.cache.HangarApi;
import app.hangar.cache.ShipQuery;
import app.hangar.cache.SyncController;
import app.model.DisplaySettings;
import app.search.AssetLoader;
import app.util.Logger;

import org.galnevik.jpgexplore.data.BitmapLoader;
import org.galnevik.jpgexplore.loader.ResourceLoader;
import org.galnevik.jpgexplore.navigation2.Navigator;

public interface AppComponent {
	/**
	 * In AppComponentImpl this keeps one store for the most recently requested id and rebuilds it
	 * whenever a different id is asked for.
	 */
	public HangarStore getHangarStore(String id);
	public ShipQuery getShipQuery();
	public SlotHolder getSlotHolder();

	public ShipCollection getShipCollection();
	public DisplaySettings getDisplaySettings();

	public Logger getLogger();
	public HangarItemStore getHangarItemStore();
	public BitmapLoader getBitmapLoader();
	public AssetLoader getAssetLoader();

	public CacheTarget getCacheTarget();
	public SelectionSet getSelectionSet();
	public AppStateStore getAppStateStore();

	public HangarApi getHangarApi();
	public GoogleSignInManager getGoogleSignInManager();
	public SyncController getSyncController();

	/**
	 * Unlike getHangarStore, this returns one fixed store that is created once for the component's
	 * whole lifetime.
	 */
	public HangarStore getDefaultHangarStore();

	public Navigator getNavigator();
	public ResourceLoader getResourceLoader();

	/**
	 * In AppComponentImpl this returns true on the first call and false on every call after that.
	 */
	public boolean isFirstLaunch();
	public BrowsingStateProvider getBrowsingStateProvider();
}
