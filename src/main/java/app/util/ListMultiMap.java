/*
 * Implements Multimap with a list of values per key, stored in a map that the subclass supplies.
 * filter and removeValue drop a key once its list empties. putAll(key, list) stores the caller's
 * list itself for a new key, and seal later swaps every list for a private copy.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ListMultiMap<K, V> implements Multimap<K, V> {

    private final Map<K, List<V>> map;

    /**
     * Uses the given map as is, without copying it.
     */
    ListMultiMap(Map<K, List<V>> map) {
        this.map = map;
    }

    /**
     * Moves matching values out of the stored list and returns them in order, e.g. [1,2,3] with an
     * is-odd test returns [1,3] and leaves [2]. An emptied key is removed. Null for an absent key.
     */
    @Override
    public List<V> filter(K key, Mapper<V, Boolean> predicate) {
        List<V> list = map.get(key);
        if (list != null) {
            List<V> selected = new ArrayList<>();
            Iterator<V> iter = list.iterator();
            while (iter.hasNext()) {
                V element = iter.next();
                if (predicate.apply(element)) {
                    iter.remove();
                    selected.add(element);
                }
            }
            if (list.isEmpty()) {
                map.remove(key);
            }
            return selected;
        }
        return null;
    }

    /**
     * Replaces every list with a private copy, so lists stored by putAll are no longer shared.
     */
    @Override
    public void seal() {
        for (Map.Entry<K, List<V>> entry : map.entrySet()) {
            List<V> newList = new ArrayList<>(entry.getValue());
            // setValue changes entries in place without adding or removing keys, so the iteration
            // stays valid.
            entry.setValue(newList);
        }
    }

    /**
     * Each of other's lists is copied before merging, so this map never holds other's list
     * objects.
     */
    public void putAll(Multimap<K, V> other) {
        for (Map.Entry<K, List<V>> entry : other.entrySet()) {
            List<V> oldList = entry.getValue();
            List<V> newList = new ArrayList<>((Collection<V>) oldList);
            putAll(entry.getKey(), newList);
        }
    }

    /**
     * A new key keeps newList itself, so the caller's later edits show through until seal. An
     * existing key gets newList's elements appended.
     */
    @Override
    public void putAll(K key, List<V> newList) {
        List<V> oldList = map.get(key);
        if (oldList == null) {
            map.put(key, newList);
        } else {
            oldList.addAll(newList);
        }
    }

    /**
     * Removes up to maxToRemove copies through CollectionUtil.removeUpTo and drops the key if its
     * list empties. False for an absent key.
     */
    @Override
    public boolean removeValue(K key, V value, int maxToRemove) {
        List<V> list = map.get(key);
        if (list != null) {
            boolean removed = CollectionUtil.removeUpTo(list, value, maxToRemove);
            if (removed) {
                if (list.isEmpty()) {
                    map.remove(key);
                }
            }
            return removed;
        }
        return false;
    }

    /**
     * Counts values over all keys, whereas size counts keys.
     */
    @Override
    public int valueCount() {
        int valueCount = 0;
        for (List<V> list : map.values()) {
            valueCount += list.size();
        }
        return valueCount;
    }

    /**
     * Returns the backing map's own entry set, so changes made through it reach this multimap.
     */
    @Override
    public Set<Map.Entry<K, List<V>>> entrySet() {
        return map.entrySet();
    }

    @Override
    public List<V> get(K key) {
        return map.get(key);
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public Set<K> keySet() {
        return map.keySet();
    }

    @Override
    public void put(K key, V value) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>(1);
            map.put(key, list);
        }
        list.add(value);
    }

    @Override
    public List<V> remove(K key) {
        return map.remove(key);
    }

    @Override
    public int size() {
        return map.size();
    }
}
