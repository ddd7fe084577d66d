/*
 * Accepts a Ship whose id is among the values given at construction.
 */
package app.filter.predicate;

import app.model.Ship;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class ValueInSetPredicate implements QueryPredicate {
    private final Set<Integer> values;

    public ValueInSetPredicate(Collection<Integer> values) {
        // The values are copied into a presized HashSet, so later changes to the caller's
        // collection do not alter results and duplicates collapse.
        this.values = new HashSet<>(values.size());
        this.values.addAll(values);
    }

    @Override
    public boolean test(Ship record) {
        return values.contains(record.getId());
    }
}
