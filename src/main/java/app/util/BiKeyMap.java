/*
 * Maps a pair of keys to one value and keeps two nested-map indexes, first key to second key to
 * value and second key to first key to value, so a lookup by either key alone is one map access.
 * put writes both indexes and remove clears both. When an inner map empties, its outer key is
 * dropped, so containsSecond reports only keys that still have a pair. The copy constructor
 * rebuilds the second index from the newly copied first index, so both indexes hold the same value
 * objects.
 */
package app.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class BiKeyMap<K1, K2, V> {

    /**
     * Index by first key. Each pair stored here is also in bySecond with the very same value
     * object.
     */
    private final Map<K1, Map<K2, V>> byFirst;
    private final Map<K2, Map<K1, V>> bySecond;

    public BiKeyMap() {
        byFirst = new HashMap<>();
        bySecond = new HashMap<>();
    }

    /**
     * Builds new outer and inner maps. transform runs once per pair and both indexes hold its
     * result, so a value changed in place is seen through either index; with a null transform,
     * values are shared with other.
     */
    public BiKeyMap(BiKeyMap<K1, K2, V> other, Transform<V> transform) {
        // Copies the first index one inner map at a time, running transform on each value.
        byFirst = new HashMap<>(other.byFirst.size());
        for (Map.Entry<K1, Map<K2, V>> entry : other.byFirst.entrySet()) {
            byFirst.put(entry.getKey(), copyMap(entry, transform));
        }
        bySecond = new HashMap<>(other.bySecond.size());
        // Walks the new byFirst rather than other.bySecond, so the second index points at the
        // transformed values and not at other's values.
        for (Map.Entry<K1, Map<K2, V>> entry : byFirst.entrySet()) {
            for (Map.Entry<K2, V> innerEntry : entry.getValue().entrySet()) {
                Map<K1, V> bySecondMap = bySecond.get(innerEntry.getKey());
                if (bySecondMap == null) {
                    bySecondMap = new HashMap<>();
                    bySecond.put(innerEntry.getKey(), bySecondMap);
                }
                bySecondMap.put(entry.getKey(), innerEntry.getValue());
            }
        }
    }

    /**
     * Copies one inner map and applies transform to each value when transform is not null. Keys
     * are reused unchanged.
     */
    private static <MK, K, V> Map<K, V> copyMap(Map.Entry<MK, Map<K, V>> outerMapEntry, Transform<V> transform) {
        HashMap<K, V> map = new HashMap<>(outerMapEntry.getValue().size());
        for (Map.Entry<K, V> innerEntry : outerMapEntry.getValue().entrySet()) {
            V value = innerEntry.getValue();
            K key;
            if (transform != null) {
                key = innerEntry.getKey();
                value = transform.transform(value);
            } else {
                key = innerEntry.getKey();
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Removing the last first key under key2 also drops key2 from the outer map. Returns whether a
     * non-null value was removed.
     */
    private boolean removeFromSecondIndex(K1 key1, K2 key2) {
        Map<K1, V> map = bySecond.get(key2);
        if (map != null) {
            V removed = map.remove(key1);
            if (map.isEmpty()) {
                bySecond.remove(key2);
            }
            return removed != null;
        }
        return false;
    }

    private boolean removeFromFirstIndex(K1 key1, K2 key2) {
        Map<K2, V> map = byFirst.get(key1);
        if (map != null) {
            V removed = map.remove(key2);
            if (map.isEmpty()) {
                byFirst.remove(key1);
            }
            return removed != null;
        }
        return false;
    }

    /**
     * Null both for a missing pair and for a pair stored with a null value.
     */
    public V get(K1 key1, K2 key2) {
        Map<K2, V> map = byFirst.get(key1);
        if (map != null) {
            V entryValue = map.get(key2);
            return entryValue;
        }
        return null;
    }

    /**
     * Overwrites any earlier value for the pair in both indexes, creating inner maps as needed.
     */
    public void put(K1 key1, K2 key2, V value) {
        Map<K2, V> byFirstMap = byFirst.get(key1);
        if (byFirstMap == null) {
            byFirstMap = new HashMap<>();
            byFirst.put(key1, byFirstMap);
        }
        byFirstMap.put(key2, value);

        Map<K1, V> bySecondMap = bySecond.get(key2);
        if (bySecondMap == null) {
            bySecondMap = new HashMap<>();
            bySecond.put(key2, bySecondMap);
        }
        bySecondMap.put(key1, value);
    }

    public boolean isEmpty() {
        return byFirst.isEmpty() && bySecond.isEmpty();
    }

    public boolean containsSecond(K2 key2) {
        return bySecond.containsKey(key2);
    }

    /**
     * Returns the live entry set of key2's inner map, or null when key2 has no pairs, so callers
     * must test for null.
     */
    public Set<Map.Entry<K1, V>> entriesBySecond(K2 key2) {
        Map<K1, V> map = bySecond.get(key2);
        if (map != null) {
            return map.entrySet();
        }
        return null;
    }

    /**
     * The second index is cleaned only after the first index reports a removal. Returns false when
     * the pair is absent.
     */
    public boolean remove(K1 key1, K2 key2) {
        if (removeFromFirstIndex(key1, key2)) {
            removeFromSecondIndex(key1, key2);
            return true;
        }
        return false;
    }

    public Collection<V> valuesBySecond(K2 key2) {
        Map<K1, V> map = bySecond.get(key2);
        if (map != null) {
            return map.values();
        }
        return null;
    }

    public Set<Map.Entry<K2, V>> entriesByFirst(K1 key1) {
        Map<K2, V> map = byFirst.get(key1);
        if (map != null) {
            return map.entrySet();
        }
        return null;
    }

    public Collection<V> valuesByFirst(K1 key1) {
        Map<K2, V> map = byFirst.get(key1);
        if (map != null) {
            return map.values();
        }
        return null;
    }
}
