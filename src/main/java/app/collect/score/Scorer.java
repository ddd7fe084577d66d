/*
 * Gives an object a numeric score; implementations may return null for none.
 */
package app.collect.score;

public interface Scorer<T> {
	Double score(T object);
}
