/*
 * Accepts a Ship whose price, looked up by ship id, is present and lies in the range after
 * scaling. For example, a price of 12.5 is tested as 1250.0.
 */
package app.filter.predicate;

import app.model.IndexPriceProvider;
import app.model.Ship;
import app.util.IntRange;

public final class AttributeRangePredicate implements QueryPredicate {
    private final IndexPriceProvider key;
    private final IntRange range;

    public AttributeRangePredicate(IndexPriceProvider key, IntRange range) {
        this.key = key;
        this.range = range;
    }

    @Override
    public boolean test(Ship record) {
        Double value = key.getPriceAt(record.getId());
        // range bounds are stored scaled by 100
        return value != null && range.contains(value * 100.0);
    }
}
