/*
 * Accepts a Ship whose chassis id equals the int given at construction, using primitive
 * comparison.
 */
package app.filter.predicate;

import app.model.Ship;

public final class IntEqualsPredicate implements QueryPredicate {
    private final int value;

    public IntEqualsPredicate(int value) {
        this.value = value;
    }

    @Override
    public boolean test(Ship record) {
        return value == record.getChassisId();
    }
}
