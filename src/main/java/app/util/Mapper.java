/*
 * Single-method function from T to R; Multimap.filter takes one as a Boolean predicate.
 */
package app.util;

public interface Mapper<T, R> {
	R apply(T t);
}
