/*
 * Declares one operation, perform, that an implementation applies to an item.
 */
package app.collect.action;

public interface Action<T> {
    void perform(T item);
}
