/*
 * Wraps a list multimap keyed by int so one item can be filed under many keys and taken out of all
 * of them in one call; lookups hand out read-only lists or null.
 */
package app.cache.index;

import app.util.HashListMultiMap;
import app.util.Mapper;
import app.util.Multimap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

final class IntKeyMultiMap<T> {
	private final Multimap<Integer, T> map;

	IntKeyMultiMap() {
		this.map = new HashListMultiMap<>();
	}

	IntKeyMultiMap(IntKeyMultiMap<T> base) {
		this.map = new HashListMultiMap<>(base.map);
	}

	public List<T> get(int key) {
		List<T> items = this.map.get(key);
		if (items != null) {
			// don't let accidental writes through
			return Collections.unmodifiableList(items);
		} else {
			return null;
		}
	}

	public List<T> getFiltered(int key, Mapper<T, Boolean> filter) {
		return this.map.filter(key, filter);
	}

	/**
	 * A null key set adds nothing.
	 */
	public void putAllFor(Collection<Integer> keys, T item) {
		if (keys != null) {
			for (int key : keys) {
				this.map.put(key, item);
			}
		}
	}

	/**
	 * Removes one occurrence per key, matching putAllFor filing one per key.
	 */
	public void removeAllFor(Collection<Integer> keys, T item) {
		if (keys != null) {
			for (int id : keys) {
				this.map.removeValue(id, item, 1);
			}
		}
	}
}
