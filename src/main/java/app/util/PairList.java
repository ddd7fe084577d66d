/*
 * Indexed list of values whose iteration yields each value paired with an Integer key.
 */
package app.util;

public interface PairList<T> extends Iterable<Pair<Integer, T>> {
	T get(int pos);
	boolean isEmpty();
	int size();
}
