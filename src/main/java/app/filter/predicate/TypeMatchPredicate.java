/*
 * Accepts a Ship whose production status is the identical (==) value to the status given at
 * construction.
 */
package app.filter.predicate;

import app.model.Ship;

public final class TypeMatchPredicate implements QueryPredicate {
    private final Ship.ProductionStatus kind;

    public TypeMatchPredicate(Ship.ProductionStatus kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Ship record) {
        return kind == record.getProdStatus();
    }
}
