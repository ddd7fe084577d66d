/*
 * A ListMultiMap backed by a HashMap, either empty, with an initial capacity, or filled from
 * another Multimap.
 */
package app.util;

import java.util.HashMap;
import java.util.List;

public final class HashListMultiMap<K, V> extends ListMultiMap<K, V> {

    public HashListMultiMap() {
        super(new HashMap<K, List<V>>());
    }

    public HashListMultiMap(int initialCapacity) {
        super(new HashMap<K, List<V>>(initialCapacity));
    }

    /**
     * putAll copies each of original's lists, so the two multimaps share no list.
     */
    public HashListMultiMap(Multimap<K, V> original) {
        super(new HashMap<K, List<V>>(original.size()));
        putAll(original);
    }
}
