/*
 * Maps a value to another value of the same type.
 */
package app.util;

public interface Transform<T> {
	T transform(T t);
}
