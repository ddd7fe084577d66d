/*
 * Append-only list that skips any object already held by identity (==), so equal but distinct
 * objects can both appear; each add scans the whole list.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UniqueList<T> {
	private final List<T> list = new ArrayList<>();

	public T get(int pos) {
		return list.get(pos);
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public boolean add(T t) {
		for (T v : list) {
			if (v == t)
				return false;
		}

		list.add(t);
		return true;
	}

	/**
	 * Returns true even when every element was already present and nothing was added.
	 */
	public boolean addAll(Collection<T> c) {
		for (T t : c) {
			add(t);
		}

		return true;
	}

	public int size() {
		return list.size();
	}
}
