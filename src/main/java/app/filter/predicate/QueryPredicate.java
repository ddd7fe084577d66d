/*
 * Marks a Filter over Ship records as a query predicate.
 */
package app.filter.predicate;

import app.data.filter.Filter;
import app.model.Ship;

public interface QueryPredicate extends Filter<Ship> {
}
