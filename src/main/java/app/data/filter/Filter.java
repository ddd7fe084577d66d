/*
 * A single-method predicate that decides whether an item passes; the rule classes and
 * CompositeFilter implement it.
 */
package app.data.filter;

public interface Filter<T>
{
    boolean test(T item);
}
