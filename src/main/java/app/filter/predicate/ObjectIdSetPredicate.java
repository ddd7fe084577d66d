/*
 * Accepts a Ship whose manufacturer id is in the set, which is kept by reference, so later changes
 * to it alter results.
 */
package app.filter.predicate;

import app.model.Ship;

import java.util.Set;

public final class ObjectIdSetPredicate implements QueryPredicate {
    private final Set<Integer> objectIds;

    public ObjectIdSetPredicate(Set<Integer> objectIds) {
        this.objectIds = objectIds;
    }

    @Override
    public boolean test(Ship record) {
        return objectIds.contains(record.getManufacturer().getId());
    }
}
