/*
 * Adapts Android's LruCache to the Cache interface: clear evicts every entry, and get2, put2 and
 * remove2 forward to the LruCache calls for the same key.
 */
package org.galnevik.jpgexplore.data.cache;

import android.util.LruCache;

import app.cache.impl.Cache;

public class MemoryCache<K, V> extends LruCache<K, V> implements Cache<K, V>  {

    public MemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public void clear() {
        evictAll();
    }

    @Override
    public V get2(K key) {
        return get(key);
    }

    @Override
    public V put2(K key, V value) {
        return put(key, value);
    }

    @Override
    public V remove2(K key) {
        return remove(key);
    }
}
