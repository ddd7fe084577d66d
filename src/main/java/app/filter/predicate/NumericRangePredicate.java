/*
 * Accepts a Ship whose spec value under the int key lies in the range; only Integer and Double
 * values are tested.
 */
package app.filter.predicate;

import app.model.Ship;
import app.util.IntRange;

public final class NumericRangePredicate implements QueryPredicate {
    private final int key;
    private final IntRange range;

    public NumericRangePredicate(int key, IntRange range) {
        this.key = key;
        this.range = range;
    }

    @Override
    public boolean test(Ship record) {
        Comparable value = record.getSpec(key);
        if (value instanceof Integer) {
            return range.contains((Integer) value);
        } else if (value instanceof Double) {
            return range.contains((Double) value);
        } else {
            // A null spec, or any other Comparable type such as a String, fails the test instead
            // of throwing.
            return false;
        }
    }
}
