/*
 * Ship-specific loader on BaseLoader. It fetches the ship matrix, parsed and memoized in
 * matrixRef, and ship prices through a GraphQL-style JSON POST. It also fetches mesh files and
 * content lengths kept under a cache directory. Both API URLs are built once in the constructor,
 * and when either is null its fetch reports status -1. setCacheDir should precede fetchMesh and
 * fetchLength. clearCache rescans that directory so existing files are adopted rather than
 * downloaded.
 */
package app.loader;

import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.constants.MsrpXmlParser;
import app.constants.ShipInfoParser;
import app.json.JsonObject;
import app.util.LogLevel;
import app.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

public class ShipLoader extends BaseLoader implements CachingLoader {
	static final String TAG2 = ShipLoader.class.getSimpleName();

	/**
	 * Filled by MatrixLoaderCallback after a successful parse. Once set, fetchMatrix answers from
	 * it with no network request.
	 */
	final AtomicReference<ShipInfoParser.ShipData> matrixRef = new AtomicReference<>();
	final ShipInfoParser.ShipInfoParserFactory shipParserFactory;
	final MsrpXmlParser.MsrpParserFactory msrpParserFactory;

	private final URL matrixUrl, upgradeUrl;
	private File cacheDir;

	public ShipLoader(Logger context, ShipInfoParser.ShipInfoParserFactory shipParserFactory,
			MsrpXmlParser.MsrpParserFactory msrpParserFactory) {
		super(context);

		this.shipParserFactory = shipParserFactory;
		this.msrpParserFactory = msrpParserFactory;

		ApiUrlBuilder builder = new ApiUrlBuilder(context);
		builder.setPath("/ship-matrix/index");
		matrixUrl = builder.build();

		builder.setPath("/pledge-store/api/upgrade");
		upgradeUrl = builder.build();
	}

	/**
	 * Loads data for ships matrix
	 */
	public ListenerHandle<URL, String> fetchMatrix(MatrixCallback callback) {
		ShipInfoParser.ShipData cache = matrixRef.get();
		if (cache != null) {
			callback.onShipMatrixLoaded(cache);
			// Null means no load was started, whether the answer came from memory or the fetch
			// failed early.
			return null;
		}

		if (matrixUrl == null) {
			callback.onShipMatrixLoadFailed(-1);
			return null;
		}

		MatrixLoaderCallback loaderCallback = new MatrixLoaderCallback(this, callback);
		return super.loadText(matrixUrl, loaderCallback);
	}

	/**
	 * Load data for ship costs
	 */
	public ListenerHandle<URL, String> fetchPrices(PricesCallback callback) {
		if (upgradeUrl == null) {
			callback.onShipPricesLoadFailed(-1);
			return null;
		}

		// The request body asks only for each ship's id and msrp.
		JsonObject jsonObj = new JsonObject();
		jsonObj.put("operationName", JsonObject.NULL);
		jsonObj.put("variables", new JsonObject());
		jsonObj.put("query", (Object) "{ships {id msrp}}");

		PricesLoaderCallback loaderCallback = new PricesLoaderCallback(this, callback);
		return super.loadPost(upgradeUrl, jsonObj.toString(), loaderCallback);
	}

	@Override
	public ListenerHandle<URL, Long> fetchLength(URL url, ResultListener<URL, Long> listener) {
		// The local file mirrors the URL's path and query under cacheDir, so /models/a.ctm maps to
		// cacheDir/models/a.ctm.
		return super.loadLength(url, new File(cacheDir, url.getFile()), listener);
	}

	@Override
	public ListenerHandle<URL, File> fetchMesh(URL url, MeshCallback callback) {
		// The mesh callback holds both the caller's callback and this loader through weak
		// references.
		MeshLoaderCallback loaderCallback = new MeshLoaderCallback(context, this, callback);
		return super.loadFile(url, new File(cacheDir, url.getFile()), loaderCallback);
	}

	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public void clearCache() {
		// Forgets earlier reusable entries before rescanning, so files gone since the last scan
		// are not offered again.
		clearReusableFiles();
		if (cacheDir != null)
			scanDirectory(cacheDir);
	}

	/**
	 * Recurses into subdirectories and registers each other entry. listFiles returns null for an
	 * unreadable or non-directory path, and such a path is skipped.
	 */
	private void scanDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					scanDirectory(file);
				else
					addReusable(file);
			}
		}
	}

	/**
	 * Turns a downloaded file into an OpenCTM mesh and hands it to the caller if the caller is
	 * still reachable. Unreadable files are handed back through release, which drops their cache
	 * entry and deletes them unless they are still in the reusable set.
	 */
	private static final class MeshLoaderCallback implements ResultListener<URL, File> {
		private final WeakReference<MeshCallback> callbackRef;
		private final WeakReference<CachingLoader> loaderRef;

		private final Logger logger;

		MeshLoaderCallback(Logger logger, CachingLoader loader, MeshCallback callback) {
			this.logger = logger;

			loaderRef = new WeakReference<>(loader);
			callbackRef = new WeakReference<>(callback);
		}

		@Override
		public void onFailure(URL key, int errorCode) {
			MeshCallback callback = callbackRef.get();
			if (callback != null)
				callback.onLoadFailed(errorCode);
		}

		@Override
		public void onSuccess(URL url, File file) {
			org.galnevik.openctm.Mesh mesh;
			try {
				mesh = loadMesh(file);
			} catch (org.galnevik.openctm.BadFormatException | org.galnevik.openctm.LzmaException | org.galnevik.openctm.InvalidMeshException | org.galnevik.openctm.UnsupportedFormatVersionException e) {
				releaseCached(url, file);
				logger.log(LogLevel.ERROR, TAG2, "Failed load CTM mesh: ", e);
				mesh = null;
			} catch (org.galnevik.openctm.OutOfMemoryException e) {
				// The file is released only when the exception's fatal flag is set. Otherwise it stays
				// cached.
				if (e.fatal)
					releaseCached(url, file);
				logger.log(LogLevel.ERROR, TAG2, "Failed load CTM mesh: ", e);
				mesh = null;
			} catch (org.galnevik.openctm.CTMException e) {
				logger.log(LogLevel.ERROR, TAG2, "Failed load CTM mesh: ", e);
				mesh = null;
			}

			// try return loaded mesh
			MeshCallback callback = callbackRef.get();
			// When the caller is gone, the mesh is closed here because no one else will receive
			// it.
			if (callback == null) {
				if (mesh != null)
					mesh.close();
				return;
			}

			if (mesh != null)
				callback.onMeshLoaded(mesh);
			else
				callback.onLoadFailed(4);
		}

		private static org.galnevik.openctm.Mesh loadMesh(File file) throws org.galnevik.openctm.CTMException {
			org.galnevik.openctm.CTMReader reader = null;
			org.galnevik.openctm.Mesh mesh;
			try {
				reader = new org.galnevik.openctm.CTMReader();
				// Caps the reader at 64 MiB: 64 * 1024 * 1024 = 67,108,864 bytes.
				reader.setMemoryLimit(64 * 1024 * 1024);
				reader.loadFromFile(file.getAbsolutePath());
				mesh = reader.readMesh();
			} finally {
				// The reader is closed even when reading throws. The returned mesh stays open, and
				// whoever receives it owns it.
				if (reader != null)
					reader.close();
			}
			return mesh;
		}

		private void releaseCached(URL url, File file) {
			FileLoader loader = loaderRef.get();
			if (loader != null)
				loader.release(url, file);
		}
	}
}
