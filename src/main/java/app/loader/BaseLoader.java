/*
 * Loads text, POST responses, files and content lengths for URLs through per-type loading caches,
 * each running on an executor owned here. A file registered as reusable is adopted by the next
 * file or length request for that exact path instead of being downloaded; ShipLoader registers
 * what it finds in its cache directory. close must be called when done.
 */
package app.loader;

import app.cache.impl.ConcurrentMapCache;
import app.cache.loader.AsyncLoadingCache;
import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.cache.loader.SimpleLoadingCache;
import app.cache.store.SlotHolder;
import app.remote.source.ContentLength;
import app.remote.source.FileDownload;
import app.remote.source.JsonPost;
import app.remote.source.UrlTextFetcher;
import app.util.LogLevel;
import app.util.Logger;
import app.util.ThreadPools;

import java.io.File;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

class BaseLoader implements FileLoader {
	private static final String TAG = BaseLoader.class.getSimpleName();

	/**
	 * GET text and POST responses share stringCache on textExecutor, and file and length loads
	 * share filesExecutor.
	 */
	private final ExecutorService textExecutor = ThreadPools.newTimedPool("Net-TextLoader", 5000),
			dataExecutor = ThreadPools.newScheduledPool("Net-DataLoader", 4),
			filesExecutor = ThreadPools.newScheduledPool("Net-FilesLoader", 1);

	protected final Logger context;

	private final SimpleLoadingCache<URL, String> stringCache;
	private final SimpleLoadingCache<URL, byte[]> bytesCache;
	private final AsyncLoadingCache<URL, File> fileCache;
	private final SimpleLoadingCache<URL, Long> lengthCache;

	/**
	 * Files available for adoption; every access synchronizes on the set itself.
	 */
	private final Set<File> reusableFiles = new HashSet<>();

	private SlotHolder config;

	BaseLoader(Logger context) {
		this.context = context;

		stringCache = new SimpleLoadingCache<>(textExecutor);
		bytesCache = new SimpleLoadingCache<>(dataExecutor);
		fileCache = new AsyncLoadingCache<>(filesExecutor, new ConcurrentMapCache());
		lengthCache = new SimpleLoadingCache<>(filesExecutor);
	}

	/**
	 * Removing and testing in one step under the lock lets at most one caller claim a given file.
	 */
	protected boolean takeReusable(File file) {
		synchronized (reusableFiles) {
			return reusableFiles.remove(file);
		}
	}

	protected void addReusable(File file) {
		synchronized (reusableFiles) {
			reusableFiles.add(file);
		}
	}

	protected void clearReusableFiles() {
		synchronized (reusableFiles) {
			reusableFiles.clear();
		}
	}

	@Override
	public void close() {
		// Caches close before their executors shut down; shutdown lets tasks already submitted
		// finish but accepts no new ones.
		stringCache.close();
		bytesCache.close();
		fileCache.close();
		lengthCache.close();

		// now terminate working threads
		textExecutor.shutdown();
		dataExecutor.shutdown();
		filesExecutor.shutdown();
	}

	public ListenerHandle<URL, File> loadFile(URL url, File file, ResultListener<URL, File> listener) {
		// A claimed file goes straight into the file cache store and to the listener with no
		// download. Otherwise a FileDownload factory fetches into the given file.
		if (takeReusable(file)) {
			context.log(LogLevel.INFO, TAG, "Reuse unknown cached file for request: " + url);
			fileCache.getStore().put2(url, file);
			return fileCache.deliverValue(url, file, listener);
		} else {
			FileDownload.FileFactory factory = new FileDownload.FileFactory(context, file);
			return fileCache.getCachedOrLoad(url, factory, listener);
		}
	}

	public ListenerHandle<URL, String> loadPost(URL url, String body, ResultListener<URL, String> listener) {
		JsonPost.PostFactory factory = new JsonPost.PostFactory(context);
		factory.setBody(body);
		return stringCache.getAsync(url, factory, listener);
	}

	@Override
	public void release(URL url, File file) {
		// A reusable file no request has claimed is only taken out of the set, not deleted; other
		// files are deleted. The URL's store entry is dropped in both cases.
		if (!takeReusable(file))
			file.delete();
		fileCache.getStore().remove2(url);
	}

	public void setConfig(SlotHolder those) {
		config = those;
	}

	public ListenerHandle<URL, Long> loadLength(URL url, File file, ResultListener<URL, Long> listener) {
		if (takeReusable(file)) {
			context.log(LogLevel.INFO, TAG, "Reuse unknown cached file for request: " + url);
			fileCache.getStore().put2(url, file);
		}

		ContentLength.LengthFactory factory = new ContentLength.LengthFactory(context, file);
		// With config set and its settings locked, the length factory is put in cache-only mode.
		factory.setCacheOnly(config != null && config.getSettings().locked);
		return lengthCache.getAsync(url, factory, listener);
	}

	public ListenerHandle<URL, String> loadText(URL url, ResultListener<URL, String> listener) {
		UrlTextFetcher.Factory factory = new UrlTextFetcher.Factory(context);
		return stringCache.getAsync(url, factory, listener);
	}

}
