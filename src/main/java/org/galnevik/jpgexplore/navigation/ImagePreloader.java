/*
 * Fetches values for the first two pages of the current tile source through the bitmap loader and
 * reports the finished batch. start registers both fetches with one batching listener and attaches
 * this object as its sink. deliver posts the result to the handler, where CallbackPoster clears
 * the loader and passes the batch, page count and URL-to-page map to PreloadCallback. cancel stops
 * the listener and drops any post not yet run.
 */
package org.galnevik.jpgexplore.navigation;

import android.os.Handler;

import app.cache.loader.BatchSink;
import app.cache.loader.ValueBatchingListener;
import app.cache.store.ShipCollection;
import app.cache.store.TileSource;
import app.loader.CachingLoader;

import org.galnevik.jpgexplore.app.state.AppComponent;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class ImagePreloader implements BatchSink<URL, Long> {

    final int pageCount;
    PreloadCallback callback;
    ValueBatchingListener<URL, Long> loader;

    /**
     * Maps each requested URL to its page index; loadPage fills it, cancel clears it, and it is
     * passed on with the batch.
     */
    final Map<URL, Integer> pendingIndexes = new HashMap<URL, Integer>();
    /**
     * Created with no Looper argument, so posts run on the thread that built this object.
     */
    private final Handler handler = new Handler();
    private final ShipCollection dataSource;
    private final CachingLoader settings;

    public ImagePreloader(AppComponent appComponent, int pageCount) {
        this.pageCount = pageCount;
        this.dataSource = appComponent.getShipCollection();
        this.settings = appComponent.getBitmapLoader();
    }

    private void loadPage(int index) {
        TileSource tileSource = dataSource.getTileSource();
        if (tileSource != null) {
            URL url = tileSource.getImageUrl(index, pageCount);
            if (url != null) {
                pendingIndexes.put(url, Integer.valueOf(index));
                // Needs loader to be non-null; that holds because only start calls this, right
                // after creating it.
                loader.register(settings.fetchLength(url, loader));
            }
        }
    }

    public void cancel() {
        if (loader != null) {
            loader.cancel(false);
            loader = null;
        }
        handler.removeCallbacksAndMessages(null);
        pendingIndexes.clear();
    }

    @Override
    public void deliver(Map<URL, Long> batch, Map<URL, Integer> params) {
        handler.post(new CallbackPoster(this, batch, params));
    }

    public void setCallback(PreloadCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // A preload already in flight makes this a no-op until CallbackPoster or cancel clears the
        // loader.
        if (loader == null) {
            loader = new ValueBatchingListener<URL, Long>(2, true);
            loadPage(0);
            loadPage(1);
            loader.attachSink(this);
        }
    }

    public interface PreloadCallback {
        void onPreloaded(Map<URL, Long> timestamps, Map<URL, Integer> indices, int count, Map<URL, Integer> params);
    }

}
