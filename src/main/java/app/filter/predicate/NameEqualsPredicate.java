/*
 * Accepts a Ship whose getSize() string equals the stored name; the stored name must be non-null.
 */
package app.filter.predicate;

import app.model.Ship;

public final class NameEqualsPredicate implements QueryPredicate {
    private final String name;

    public NameEqualsPredicate(String name) {
        this.name = name;
    }

    @Override
    public boolean test(Ship record) {
        return name.equals(record.getSize());
    }
}
