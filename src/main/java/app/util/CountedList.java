/*
 * Tallies objects by identity: incrementing an object already held raises its count, otherwise a
 * new CountedObject is appended, so each increment is a linear scan. sort reorders entries by
 * CountedObject.BY_COUNT_DESC.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CountedList<T> {
	private final List<CountedObject<T>> list = new ArrayList<>();

	public CountedObject<T> get(int pos) {
		return list.get(pos);
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public boolean increment(T t) {
		for (CountedObject<T> v : list) {
			if (v.value == t) {
				v.count++;
				return true;
			}
		}

		list.add(CountedObject.of(t));
		// Returns true in both branches, so the result carries no information.
		return true;
	}

	public boolean incrementAll(Collection<T> ts) {
		for (T t : ts) {
			increment(t);
		}

		return true;
	}

	public int size() {
		return list.size();
	}

	public void sort() {
		Collections.sort(list, CountedObject.BY_COUNT_DESC);
	}
}
