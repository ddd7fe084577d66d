/*
 * Declares a caching loader that fetches a bitmap for an image URL in the background and reports
 * it to a listener through the returned handle.
 */
package org.galnevik.jpgexplore.data;

import android.graphics.Bitmap;

import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.loader.CachingLoader;

import java.net.URL;

public interface BitmapLoader extends CachingLoader {

    ListenerHandle<URL, Bitmap> loadBitmap(URL imageUrl,
                                           ResultListener<URL, Bitmap> listener);

}
