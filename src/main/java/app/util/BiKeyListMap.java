/*
 * Keeps a list of values for each (first key, second key) pair in a BiKeyMap, so one list is
 * reachable through either key. addValue creates a pair's list on first use. removeValue drops the
 * pair once its list empties, so those two methods never leave a pair holding an empty list.
 * countByFirst and countBySecond add up list sizes over all pairs that share one key.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BiKeyListMap<K1, K2, V> {

    private final BiKeyMap<K1, K2, ArrayList<V>> map;

    public BiKeyListMap() {
        map = new BiKeyMap<>();
    }

    public BiKeyListMap(BiKeyListMap<K1, K2, V> other) {
        // ListCopier gives the copy its own list per pair, shared by both indexes, so changes to
        // the copy leave the original's lists untouched.
        map = new BiKeyMap<>(other.map, new ListCopier<>());
    }

    private static final class ListCopier<T> implements Transform<ArrayList<T>> {

        @Override
        public ArrayList<T> transform(ArrayList<T> from) {
            return new ArrayList<>(from);
        }
    }

    /**
     * Returns the stored list itself, so values the caller adds to it later are seen through both
     * indexes. The first value for a new pair starts a one-slot list.
     */
    public ArrayList<V> addValue(K1 key1, K2 key2, V value) {
        ArrayList<V> valuesList = map.get(key1, key2);
        if (valuesList == null) {
            valuesList = new ArrayList<>(1);
            map.put(key1, key2, valuesList);
        }
        valuesList.add(value);
        return valuesList;
    }

    /**
     * Null when the pair has no values; otherwise the live stored list, not a copy.
     */
    public List<V> getValues(K1 key1, K2 key2) {
        return map.get(key1, key2);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean containsSecond(K2 key2) {
        return map.containsSecond(key2);
    }

    /**
     * Removes up to howMany copies of value with CollectionUtil.removeUpTo and returns its result.
     * If the list is left empty, the pair leaves both indexes.
     */
    public boolean removeValue(K1 key1, K2 key2, V value, int howMany) {
        List<V> list = map.get(key1, key2);
        if (list != null) {
            boolean removed = CollectionUtil.removeUpTo(list, value, howMany);
            if (removed) {
                if (list.isEmpty()) {
                    map.remove(key1, key2);
                }
            }
            return removed;
        }
        return false;
    }

    /**
     * Null, not an empty collection, when no pair has this second key.
     */
    public Collection<ArrayList<V>> valuesBySecond(K2 key2) {
        return map.valuesBySecond(key2);
    }

    /**
     * Sums list sizes over every pair whose second key is k2, or 0 when there is none; e.g.
     * (a,k2)->[x,y] and (b,k2)->[z] give 3.
     */
    public int countBySecond(K2 k2) {
        Set<Map.Entry<K1, ArrayList<V>>> entries = map.entriesBySecond(k2);
        int total = 0;
        if (entries != null) {
            for (Map.Entry<K1, ArrayList<V>> entry : entries) {
                total += entry.getValue().size();
            }
        }
        return total;
    }

    public Collection<ArrayList<V>> valuesByFirst(K1 key1) {
        return map.valuesByFirst(key1);
    }

    public int countByFirst(K1 k1) {
        Set<Map.Entry<K2,ArrayList<V>>> entries = map.entriesByFirst(k1);
        int total = 0;
        if (entries != null) {
            for (Map.Entry<K2, ArrayList<V>> entry : entries) {
                total += entry.getValue().size();
            }
        }
        return total;
    }
}
