/*
 * Loads bitmaps through an asynchronous cache while inheriting ship loading from ShipLoader. The
 * constructor gives ShipLoader two parser factories. DecoderFactory makes ShipInfoParser instances
 * and LoaderFactory makes MsrpXmlParser instances, and each shares one data factory across all
 * parsers it creates. Bitmap requests go to the cache, which runs fetches on the executor declared
 * here. close() releases the parent's resources first, then the executor, then the cache.
 */
package org.galnevik.jpgexplore.data;

import android.graphics.Bitmap;

import app.cache.loader.AsyncLoadingCache;
import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.constants.MsrpXmlParser;
import app.constants.ShipInfoParser;
import app.loader.ApiUrlBuilder;
import app.loader.ShipLoader;
import app.util.Logger;
import app.util.ThreadPools;

import java.net.URL;
import java.util.concurrent.ExecutorService;

import org.galnevik.jpgexplore.data.cache.BitmapCache;
import org.galnevik.jpgexplore.data.loader.BitmapUrlTask;
import org.galnevik.jpgexplore.model.ManufacturerInfo;
import org.galnevik.jpgexplore.model.ShipInfo;

public final class BitmapLoaderImpl extends ShipLoader implements BitmapLoader {

    /**
     * A single named pool owned by this loader and handed to the bitmap cache below, so every
     * bitmap fetch runs on it.
     */
    private final ExecutorService executor = ThreadPools.newScheduledPool("Net-ImageLoader", 4);

    /**
     * The BitmapCache limit is 10 * 1024 * 1024 = 10,485,760.
     */
    private final AsyncLoadingCache<URL, Bitmap> bitmapCache =
            new AsyncLoadingCache<>(executor, new BitmapCache(10 * 1024 * 1024));

    public BitmapLoaderImpl(Logger logger) {
        super(logger, new DecoderFactory(logger), new LoaderFactory(logger));
    }

    @Override
    public ListenerHandle<URL, Bitmap> loadBitmap(URL imageUrl,
                                                  ResultListener<URL, Bitmap> listener) {
        // Each call builds a new task factory around the context inherited from ShipLoader; the
        // cache decides whether a fetch is needed for the URL.
        return this.bitmapCache
                .getAsync(imageUrl, new BitmapUrlTask.BitmapUrlTaskFactory(context), listener);
    }

    @Override
    public void close() {
        super.close();
        // shutdown() stops the pool from accepting new tasks but lets tasks already submitted
        // finish.
        executor.shutdown();
        bitmapCache.close();
    }

    static final class LoaderFactory implements MsrpXmlParser.MsrpParserFactory {

        private final Logger owner;

        private final MsrpXmlParser.MsrpData.MsrpDataFactory factory;

        LoaderFactory(Logger owner) {
            this.owner = owner;
            // The data factory is built once, with this factory passed in as its owner, and then
            // shared by every parser that create() returns.
            this.factory = new SelectionFactory(this);
        }

        @Override
        public MsrpXmlParser create() {
            // A new parser is made on each call, but all of them share the same logger and data
            // factory.
            return new MsrpXmlParser(owner, factory);
        }

    }

    static final class DecoderFactory implements ShipInfoParser.ShipInfoParserFactory {

        private final Logger owner;

        private final ShipInfoParser.ShipData.ShipDataFactory factory;

        DecoderFactory(Logger owner) {
            this.owner = owner;
            // Built once and reused by every ShipInfoParser this factory creates.
            this.factory = new MemoryCacheFactory(this);
        }

        @Override
        public ShipInfoParser create() {
            // Each parser gets its own ApiUrlBuilder, plus the builder factories that make it
            // produce ShipInfo and ManufacturerInfo objects.
            return new ShipInfoParser(owner, new ApiUrlBuilder(owner),
                    factory, ShipInfo.ShipInfoBuilder.factory, ManufacturerInfo.ManufacturerInfoBuilder.factory);
        }

    }

}
