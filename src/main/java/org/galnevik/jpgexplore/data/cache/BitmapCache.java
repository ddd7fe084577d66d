package org.galnevik.jpgexplore.data.cache;

import android.graphics.Bitmap;

import java.net.URL;

/**
 * Image cache of BitmapLoaderImpl: the size limit is in bytes, each bitmap counting its byte size.
 */
public final class BitmapCache extends MemoryCache<URL, Bitmap> {

    public BitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(URL key, Bitmap value) {
        return value.getByteCount();
    }
}
