/*
 * Contract mapping each key to a value list, with bulk put, removal of one value capped by
 * occurrences, a seal step and per-key filtering by a Boolean Mapper.
 */
package app.util;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface Multimap<K, V> {
	void seal();
	void putAll(K key, List<V> values);
	boolean removeValue(K key, V value, int maxOccurrences);
	int valueCount();
	Set<Map.Entry<K, List<V>>> entrySet();
	List<V> get(K key);
	boolean isEmpty();
	Set<K> keySet();
	void put(K key, V value);
	List<V> remove(K key);
	int size();

	List<V> filter(K key, Mapper<V, Boolean> predicate);
}
