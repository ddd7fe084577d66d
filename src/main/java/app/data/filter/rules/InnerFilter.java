/*
 * Applies a TradeItem filter to a SellItem's base item; with no inner filter, as after the
 * no-argument constructor, every item is rejected.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.model.SellItem;
import app.model.TradeItem;

public final class InnerFilter implements Filter<SellItem>
{
    private final Filter<TradeItem> inner;

    public InnerFilter()
    {
        inner = null;
    }

    public InnerFilter(Filter<TradeItem> item)
    {
        inner = item;
    }

    public Filter<TradeItem> getInner()
    {
        return inner;
    }

    @Override
    public boolean test(SellItem item)
    {
        Filter<TradeItem> filter = inner;
        return filter != null && filter.test(item.getBaseItem());
    }
}
