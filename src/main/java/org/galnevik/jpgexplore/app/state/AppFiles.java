/*
 * Resolves the app's fixed file locations once, when it is constructed. Long-lived data goes under
 * the files directory: ship models, hangar, sell items and saved upgrades. The browsing state,
 * ship matrix and market databases go under the cache directory. The constructor then moves two
 * older top-level folders into the shipModels directory. AppComponentImpl passes these paths to
 * its stores, and the browsing-state file is exposed through BrowsingStateProvider.
 */
package org.galnevik.jpgexplore.app.state;

import android.content.Context;

import app.util.FileUtil;

import java.io.File;

final class AppFiles implements BrowsingStateProvider {
	private final File filesDir;
	private final File cacheDir;

	private final File shipModelsDir;
	private final File hangarDir;
	private final File sellItemsDir;
	private final File savedUpgradesDb;
	private final File browsingStateFile;
	private final File shipMatrixDb;
	private final File marketDb;

	AppFiles(Context context) {
		filesDir = context.getFilesDir();
		cacheDir = context.getCacheDir();

		shipModelsDir = new File(filesDir, "shipModels");
		hangarDir = new File(filesDir, "hangar");
		sellItemsDir = new File(filesDir, "sellItems");
		savedUpgradesDb = new File(filesDir, "saved_upgrades.db");
		browsingStateFile = new File(cacheDir, "browsing.state");
		shipMatrixDb = new File(cacheDir, "ship_matrix.db");
		marketDb = new File(cacheDir, "market.db");

		// Must run after the paths are assigned, because it reads shipModelsDir.
		migrateLegacyAssets();
	}

	/**
	 * Moves files/models to shipModels/models and files/media to shipModels/media. This runs on
	 * every construction, not only once.
	 */
	private void migrateLegacyAssets() {
		FileUtil.moveDirectory(new File(filesDir, "models"), new File(shipModelsDir, "models"));
		FileUtil.moveDirectory(new File(filesDir, "media"), new File(shipModelsDir, "media"));
	}

	@Override
	public File getBrowsingStateFile() {
		return browsingStateFile;
	}

	File getHangarDir() {
		return hangarDir;
	}

	public File getMarketDb() {
		return marketDb;
	}

	public File getSavedUpgradesDb() {
		return savedUpgradesDb;
	}

	File getSellItemsDir() {
		return sellItemsDir;
	}

	public File getShipMatrixDb() {
		return shipMatrixDb;
	}

	public File getShipModelsDir() {
		return shipModelsDir;
	}
}
