/*
 * Accepts a Ship whose manufacturer id equals the stored id; the ship's manufacturer must be
 * non-null.
 */
package app.filter.predicate;

import app.model.Ship;

public final class ObjectIdPredicate implements QueryPredicate {
    private final int objectId;

    public ObjectIdPredicate(int objectId) {
        this.objectId = objectId;
    }

    @Override
    public boolean test(Ship record) {
        return objectId == record.getManufacturer().getId();
    }
}
