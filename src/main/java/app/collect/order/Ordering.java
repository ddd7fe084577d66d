/*
 * Plain Comparator subtype that each ordering class here implements; it adds no methods.
 */
package app.collect.order;

import java.util.Comparator;

public interface Ordering<T> extends Comparator<T> { }
