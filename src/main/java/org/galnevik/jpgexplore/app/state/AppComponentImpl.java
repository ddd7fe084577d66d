/*
 * Builds every shared service once, in the constructor, and wires them to each other through
 * constructor arguments and setters before anything asks for them. The getters then return those
 * fixed instances, or interface views of them. The one exception is getHangarStore, which builds a
 * store per hangar id on demand. ErrorListener and ProgressListener send load and sync failures
 * back to the two show methods, which turn them into long toasts on the application context. close
 * detaches the sync listener and then shuts the stores and loaders down.
 */
package org.galnevik.jpgexplore.app.state;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import app.cache.store.CacheTarget;
import app.cache.store.FileHangarStore;
import app.cache.store.HangarCache;
import app.cache.store.HangarItemStore;
import app.cache.store.HangarStore;
import app.cache.store.PageLoader;
import app.cache.store.SelectionSet;
import app.cache.store.SellerItemsManager;
import app.cache.store.ShipCollection;
import app.cache.store.ShipDataStore;
import app.cache.store.SlotHolder;
import app.cache.store.StreamHangarCache;
import app.hangar.cache.HangarApi;
import app.hangar.cache.HangarManager;
import app.hangar.cache.ShipQuery;
import app.hangar.cache.SyncController;
import app.hangar.cache.SyncGate;
import app.hangar.cache.SyncManager;
import app.loader.AppConfig;
import app.loader.RemoteLoaders;
import app.messaging.FcmMessageSender;
import app.model.DisplaySettings;
import app.model.LoadPolicy;
import app.search.AssetLoader;
import app.search.CachedAssetLoader;
import app.search.UpgradeListLoader;
import app.util.Logger;
import app.util.StreamOpener;

import java.io.Closeable;

import org.galnevik.jpgexplore.AppConstants;
import org.galnevik.jpgexplore.JPEGApplication;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.data.BitmapLoader;
import org.galnevik.jpgexplore.data.BitmapLoaderImpl;
import org.galnevik.jpgexplore.data.PackageSignatureKey;
import org.galnevik.jpgexplore.loader.ResourceLoader;
import org.galnevik.jpgexplore.model.ShipModel;
import org.galnevik.jpgexplore.navigation2.Navigator;
import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.galnevik.jpgexplore.platform.BundleWrapper;
import org.galnevik.jpgexplore.platform.ContentUriOpener;
import org.galnevik.jpgexplore.platform.MainThreadExecutor;
import org.galnevik.jpgexplore.storage.PersonalInfoStore;
import org.galnevik.jpgexplore.storage.SettingsStore;
import org.galnevik.jpgexplore.storage.ShipDataRepository;

public final class AppComponentImpl implements Closeable, AppComponent {
	/**
	 * Passed as the last argument to the UpgradeListLoader builder.
	 */
	private static final String HANGAR_ID = "YOUR_SHEET_ID";

	/**
	 * Handed to FcmMessageSender, which HangarManager uses to send messages.
	 */
	private static final String MESSAGING_KEY = "YOUR_FCM_SERVER_KEY";

	/**
	 * Uses the application context, so any Context, such as an activity or a service, reaches the
	 * same component. This throws ClassCastException if the application object is not a
	 * JPEGApplication.
	 */
	public static AppComponent get(Context context) {
		return ((JPEGApplication) context.getApplicationContext()).getAppState();
	}

	private final AppFiles files;

	private final PersonalInfoStore personalInfo;

	private final SlotHolder slotHolder;

	private final PageLoader pageLoader;
	private final FileHangarStore hangarStore;
	private final ShipDataStore shipDataStore;
	private final RemoteLoaders remoteLoaders;
	private final StreamOpener opener;

	private final BitmapLoaderImpl bitmapLoader;

	private final CachedAssetLoader cachedAssetLoader;

	private final Logger logger;

	private final Navigator navigator;

	private final ResourceLoader resourceLoader;

	private final FcmMessageSender messageSender;
	private final CloudMessagingManager cloudMessaging;
	private final HangarManager hangarManager;
	private final GoogleSignInManager signInManager;
	private final HangarCache hangarCache;
	private final SyncManager syncManager;

	private final SyncGate syncGate;

	/**
	 * Read and cleared by isFirstLaunch, so only the first caller sees true.
	 */
	private boolean firstLaunch = true;
	/**
	 * Lazily built store for the hangar id last passed to getHangarStore. It is null until the
	 * first call and again after clearHangarCache.
	 */
	private StreamHangarCache streamHangarCache;

	/**
	 * The order matters because later components receive earlier ones: bitmapLoader is configured
	 * before shipDataStore takes it, and the shared asset loader is attached through setters
	 * before pageLoader.loadFiles is called.
	 */
	public AppComponentImpl(Application application) {
		logger = new AndroidLogger();
		slotHolder = new SettingsStore(application);
		files = new AppFiles(application);

		opener = new ContentUriOpener(application);

		// Receives this before the fields below are assigned, so nothing reached from here may use
		// the getters until the constructor returns.
		navigator = new IntentRouter(this);

		bitmapLoader = new BitmapLoaderImpl(logger);
		// Images are cached under shipModels, the same directory into which AppFiles moves the
		// older models and media folders.
		bitmapLoader.setCacheDir(files.getShipModelsDir());
		bitmapLoader.setConfig(slotHolder);

		resourceLoader = new ResourceLoader(logger);

		shipDataStore = new ShipDataStore(logger, new MainThreadExecutor(), ShipModel.factory, bitmapLoader);

		ShipDataRepository repository = new ShipDataRepository(application, logger);
		shipDataStore.setIndexListener(repository);
		shipDataStore.setUpdater(slotHolder);

		// ship_matrix.db lives in the cache directory, so the system may remove it.
		shipDataStore.setDataFile(files.getShipMatrixDb());

		personalInfo = new PersonalInfoStore(application);

		// A single config, built from the package signature, is shared by the remote loaders and
		// the upgrade list builder.
		AppConfig config = new AppConfig(new PackageSignatureKey(application));
		remoteLoaders = new RemoteLoaders(logger, false, config);
		UpgradeListLoader.Builder builder = new UpgradeListLoader.Builder(logger, shipDataStore, config, HANGAR_ID);
		builder.setForceRefresh(false);

		// The page loader receives the builder itself, not a built loader, together with market.db
		// in the cache directory.
		pageLoader = new PageLoader(logger,
				new MainThreadExecutor(),
				shipDataStore, remoteLoaders,
				personalInfo, builder, slotHolder,
				files.getMarketDb());

		hangarStore = new FileHangarStore(logger, new MainThreadExecutor(), shipDataStore, files.getHangarDir());

		cachedAssetLoader = new CachedAssetLoader(logger, BundleWrapper.FACTORY);

		// One CachedAssetLoader serves as the file store, storage and loader factory for the ship
		// data, hangar, page and seller components.
		shipDataStore.setFileStore(cachedAssetLoader);

		hangarStore.setStorage(cachedAssetLoader);
		pageLoader.setLoaderFactory(cachedAssetLoader);
		// Load results reach showMarketError through ErrorListener.
		pageLoader.loadFiles(new ErrorListener(this, application));

		// Combines the ship data store and the default hangar store; getShipQuery exposes it.
		syncGate = new SyncGate(shipDataStore, hangarStore);

		cloudMessaging = new CloudMessagingManager(application, logger, personalInfo);

		messageSender = new FcmMessageSender(logger, MESSAGING_KEY);
		hangarManager = new HangarManager(hangarStore, personalInfo, messageSender, logger, new MainThreadExecutor());

		signInManager = new GoogleSignInManager(application, logger, personalInfo);

		// Held only through syncManager; no field keeps it.
		SellerItemsManager sellManager = new SellerItemsManager(logger, shipDataStore, new MainThreadExecutor());
		sellManager.setFileStore(cachedAssetLoader);
		sellManager.setMatrixLoader(remoteLoaders);

		syncManager = new SyncManager(sellManager, signInManager, shipDataStore,
				hangarManager, AppConstants.DEFAULT_VALUE, new MainThreadExecutor(),
				files.getSellItemsDir());

		// Sync state changes reach showSyncError through ProgressListener.
		syncManager.setStateListener(new ProgressListener(this, application));

		// Saved upgrades are kept in files/saved_upgrades.db, outside the cache directory.
		hangarCache = new HangarCache(cachedAssetLoader, logger, new MainThreadExecutor(),
				new MainThreadExecutor(), files.getSavedUpgradesDb());
	}

	/**
	 * Maps the LOADING, SAVING and SYNC states to their error strings and shows a long toast. Any
	 * other state returns without showing anything.
	 */
	void showSyncError(Context context, SyncController.SyncState state, int index) {
		int messageId;
		switch (state) {
			case LOADING:
				messageId = R.string.error_load_seller_items;

				break;
			case SAVING:
				messageId = R.string.error_save_seller_items;

				break;
			case SYNC:
				messageId = R.string.error_sync_seller_items;

				break;
			default :
				return;
		}

		Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
	}

	/**
	 * The next getHangarStore call then builds a new store, even for the id that was cached
	 * before.
	 */
	public void clearHangarCache() {
		streamHangarCache = null;
	}

	@Override
	public HangarStore getHangarStore(String hangarId) {
		// The store is reused only while the id stays the same. For example, the calls "a", "a",
		// "b", "a" build three stores, because the second "a" reuses the first store and the final
		// "a" replaces the one built for "b". A null id never matches, so each null call builds a
		// new store.
		if (streamHangarCache == null || !streamHangarCache.getHangarName().equals(hangarId)) {
			streamHangarCache = new StreamHangarCache(logger, new MainThreadExecutor(),
					shipDataStore, cachedAssetLoader, opener, hangarId);
		}

		return streamHangarCache;
	}

	/**
	 * Shows a toast only for LoadPolicy.FINAL and only when index is neither 0 nor 5. For example,
	 * FINAL with index 3 shows a toast, while FINAL with index 5, or any other policy, shows
	 * nothing.
	 */
	void showMarketError(Context context, LoadPolicy values, int index) {
		if (values == LoadPolicy.FINAL) {
			if (index != 0 && index != 5) {
				Toast.makeText(context, R.string.error_load_market_from_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	public void trimMemory(int level) {
	}

	@Override
	public void close() {
		// The listener is detached first, so any state change raised while the stores close no
		// longer reaches showSyncError.
		syncManager.setStateListener((SyncController.StateListener) null);

		shipDataStore.close();
		bitmapLoader.close();
		resourceLoader.close();

		remoteLoaders.close();
		cachedAssetLoader.close();
		messageSender.close();

		hangarCache.clearAll();
	}

	@Override
	public ShipQuery getShipQuery() {
		return syncGate;
	}

	@Override
	public SlotHolder getSlotHolder() {
		return slotHolder;
	}

	@Override
	public BrowsingStateProvider getBrowsingStateProvider() {
		return files;
	}

	@Override
	public ShipCollection getShipCollection() {
		return shipDataStore;
	}

	@Override
	public DisplaySettings getDisplaySettings() {
		return slotHolder.getSettings();
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public HangarItemStore getHangarItemStore() {
		return pageLoader;
	}

	@Override
	public BitmapLoader getBitmapLoader() {
		return bitmapLoader;
	}

	@Override
	public AssetLoader getAssetLoader() {
		return cachedAssetLoader;
	}

	@Override
	public CacheTarget getCacheTarget() {
		return hangarCache;
	}

	@Override
	public SelectionSet getSelectionSet() {
		return personalInfo;
	}

	@Override
	public AppStateStore getAppStateStore() {
		return cloudMessaging;
	}

	@Override
	public HangarApi getHangarApi() {
		return hangarManager;
	}

	@Override
	public GoogleSignInManager getGoogleSignInManager() {
		return signInManager;
	}

	@Override
	public SyncController getSyncController() {
		return syncManager;
	}

	@Override
	public HangarStore getDefaultHangarStore() {
		return hangarStore;
	}

	@Override
	public Navigator getNavigator() {
		return navigator;
	}

	@Override
	public ResourceLoader getResourceLoader() {
		return resourceLoader;
	}

	@Override
	public boolean isFirstLaunch() {
		// Read-then-clear: the first call returns true and every later call returns false.
		boolean value = firstLaunch;
		firstLaunch = false;

		return value;
	}
}
