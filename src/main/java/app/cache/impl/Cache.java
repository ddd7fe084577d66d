package app.cache.impl;

/**
 * Keyed value store addressed by id, with get, put, remove and clear.
 */
public interface Cache<K, V> {

    V remove(K id);

    V put(K id, V value);

    void clear();

    V get(K id);
}
