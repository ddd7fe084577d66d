/*
 * Key-value cache contract for reading, storing and removing one entry by key, or clearing every
 * entry.
 */
package app.cache.impl;

public interface Cache<K, V> {

    V remove2(K id);

    V put2(K id, V value);

    void clear();

    V get2(K id);
}
