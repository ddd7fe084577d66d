/*
 * A ListMultiMap whose storage is an androidx ArrayMap.
 */
package app.util;

import androidx.collection.ArrayMap;

public final class DefaultListMultiMap<K, V> extends ListMultiMap<K, V> {

    public DefaultListMultiMap() {
        super(new ArrayMap<>());
    }
}
