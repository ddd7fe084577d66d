/*
 * Decides whether an item matches query text; FilterableList always passes the query already
 * lowercased.
 */
package app.data.filter;

public interface TextMatcher<T>
{
    boolean matches(T item, String text);
}
