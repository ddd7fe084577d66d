/*
 * Passes items whose getInsurance value equals the id given at construction; FilterFactory.byKind
 * builds it.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.model.TradeItem;

public final class IdFilter implements Filter<TradeItem>
{
    private final int id;

    public IdFilter(int item)
    {
        id = item;
    }

    @Override
    public boolean test(TradeItem item)
    {
        return id == item.getInsurance();
    }
}
