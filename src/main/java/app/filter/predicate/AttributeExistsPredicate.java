/*
 * Accepts a Ship when the price provider returns a non-null price for the ship's id; any present
 * price, including zero, passes.
 */
package app.filter.predicate;

import app.model.IndexPriceProvider;
import app.model.Ship;

public final class AttributeExistsPredicate implements QueryPredicate {
    private final IndexPriceProvider key;

    public AttributeExistsPredicate(IndexPriceProvider key) {
        this.key = key;
    }

    @Override
    public boolean test(Ship record) {
        return key.getPriceAt(record.getId()) != null;
    }
}
