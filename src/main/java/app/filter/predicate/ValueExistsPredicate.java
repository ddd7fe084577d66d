/*
 * Accepts a Ship that has a non-null spec value under the int key, whatever that value's type.
 */
package app.filter.predicate;

import app.model.Ship;

public final class ValueExistsPredicate implements QueryPredicate {
    private final int key;

    public ValueExistsPredicate(int key) {
        this.key = key;
    }

    @Override
    public boolean test(Ship record) {
        return record.getSpec(key) != null;
    }
}
