/*
 * Implements the cache contract by passing each call straight to a ConcurrentHashMap, so every
 * operation follows that map's rules.
 */
package app.cache.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentMapCache<K, V> implements Cache<K, V> {
    /**
     * ConcurrentHashMap rejects null keys and values, so get2, put2 or remove2 with a null key
     * throws NullPointerException.
     */
    private final Map<K, V> map = new ConcurrentHashMap<>();

    @Override
    public V remove2(K id) {
        return map.remove(id);
    }

    @Override
    public V put2(K id, V value) {
        return map.put(id, value);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public V get2(K id) {
        return map.get(id);
    }
}
