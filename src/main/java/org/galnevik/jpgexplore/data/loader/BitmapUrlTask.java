/*
 * Downloads a URL's bytes through a byte-fetch task and decodes them into a Bitmap; the nested
 * factory builds one task per URL, each with a fresh bytes factory sharing the same logger.
 */
package org.galnevik.jpgexplore.data.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.remote.source.UrlBytesFetch;
import app.util.Logger;

import java.net.URL;

public final class BitmapUrlTask extends BaseTask<URL, Bitmap> {

    private final TaskFactory<URL, byte[]> byteLoader;

    private BitmapUrlTask(Logger requestManager, URL key, TaskFactory<URL, byte[]> byteLoader) {
        super(requestManager, key);
        this.byteLoader = byteLoader;
    }

    @Override
    public Bitmap execute() {
        Task2<URL, byte[]> task = byteLoader.create(key);
        byte[] bytes = task.execute();

        // A failed byte task passes its status on; null bytes without a failure set status -1, and
        // both cases return null.
        if (task.isFailed()) {
            setStatus(task.getStatus());
        } else if (bytes != null) {
            // Returns null when the bytes are not a decodable image, leaving the status unchanged.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            setStatus(-1);
        }
        return null;
    }

    public static final class BitmapUrlTaskFactory implements TaskFactory<URL, Bitmap> {

        private final Logger requestManager;

        public BitmapUrlTaskFactory(Logger requestManager) {
            this.requestManager = requestManager;
        }

        @Override
        public Task2<URL, Bitmap> create(URL key) {
            return new BitmapUrlTask(requestManager, key, new UrlBytesFetch.BytesFactory(requestManager));
        }
    }
}
