/*
 * Static helpers that copy a PairList or Collection into a new ArrayList, optionally keeping only
 * items a Filter accepts and sorting with an Ordering, plus removal helpers that match by
 * identity. The PairList variants keep each pair's second value and drop its integer key. A null
 * ordering leaves the copy in iteration order; Collections.sort is stable, so tied items keep that
 * order. The input is never changed by the copying helpers.
 */
package app.util;

import app.collect.action.Action;
import app.collect.order.Ordering;
import app.data.filter.Filter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class CollectionUtil {
	/**
	 * Presized to list.size(), then filled with values in iteration order before the optional
	 * sort.
	 */
	public static <T> List<T> sortedList(PairList<T> list, Ordering<T> order) {
		List<T> l = new ArrayList<>(list.size());
		for (Pair<Integer, T> p : list)
		{
			l.add(p.second);
		}

		if (order != null) {
			Collections.sort(l, order);
		}
		return l;
	}

	public static <T> List<T> filterList(PairList<T> list, Filter<T> filter) {
		List<T> l = new ArrayList<>(list.size());
		for (Pair<Integer, T> p : list)
		{
			if (filter.test(p.second)) {
				l.add(p.second);
			}
		}

		return l;
	}

	public static <T> List<T> filterSortedList(PairList<T> list, Filter<T> filter, Ordering<T> order) {
		List<T> l = filterList(list, filter);
		if (order != null) {
			Collections.sort(l, order);
		}

		return l;
	}

	public static <T> List<T> sortedCopy(Collection<T> collection, Ordering<T> order) {
		List<T> l = new ArrayList<>(collection);
		if (order != null) {
			Collections.sort(l, order);
		}

		return l;
	}

	public static <T> List<T> filterCollection(Collection<T> collection, Filter<T> filter) {
		List<T> l = new ArrayList<>(collection.size());
		for (T t : collection)
		{
			if (filter.test(t)) {
				l.add(t);
			}
		}

		return l;
	}

	public static <T> List<T> filterSortedCollection(Collection<T> collection, Filter<T> filter, Ordering<T> order) {
		List<T> l = filterCollection(collection, filter);
		if (order != null) {
			Collections.sort(l, order);
		}

		return l;
	}

	public static <T> void forEach(Collection<T> collection, Action<T> action) {
		for (T t : collection) {
			action.perform(t);
		}
	}

	/**
	 * Removes at most amount elements that are the same object as t (==, not equals), scanning
	 * from the start; amount 0 or less removes nothing. E.g. [a, t, t, t] with amount 2 leaves [a,
	 * t]. Returns whether anything was removed; the iterator must support remove.
	 */
	public static <T> boolean removeUpTo(Collection<T> collection, T t, int amount) {
		Iterator<T> it = collection.iterator();
		boolean removed = false;
		while (amount > 0 && it.hasNext()) {
			if (it.next() == t) {
				it.remove();
				removed = true;
				amount--;
			}
		}

		return removed;
	}

	/**
	 * Unlike removeUpTo, removes every element identical to t with no limit; equal but distinct
	 * objects stay.
	 */
	public static <T> boolean removeIdentical(List<T> list, T t) {
		Iterator<T> it = list.iterator();
		boolean removed = false;
		while (it.hasNext()) {
			T c = it.next();
			if (c == t) {
				it.remove();
				removed = true;
			}
		}

		return removed;
	}
}
