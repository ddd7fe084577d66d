/*
 * Posted by ImagePreloader.deliver, this hands one finished batch to the preloader's callback on
 * the handler's thread.
 */
package org.galnevik.jpgexplore.navigation;

import java.net.URL;
import java.util.Map;

class CallbackPoster implements Runnable {

    final ImagePreloader owner;
    final Map timestamps;
    final Map indexes;

    CallbackPoster(ImagePreloader preloader, Map<URL, Long> timestamps, Map<URL, Integer> indexes) {
        super();
        this.owner = preloader;
        this.timestamps = timestamps;
        this.indexes = indexes;
    }

    @Override
    public void run() {
        // Clearing the loader before the callback runs lets start() begin a new preload, even from
        // inside the callback.
        owner.loader = null;
        if (owner.callback != null) {
            owner.callback.onPreloaded(timestamps, indexes, owner.pageCount, owner.pendingIndexes);
        }
    }
}
