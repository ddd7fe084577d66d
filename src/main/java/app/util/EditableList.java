/*
 * A PairList that can also be cleared and take a value inserted at a position.
 */
package app.util;

public interface EditableList<T> extends PairList<T> {
	void insert(int pos, T t);
	void clear();
}
