/*
 * Passes items whose getShipId equals the handle; instances are built in this package, as by
 * FilterFactory.byHandle.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.model.TradeItem;

public final class HandleFilter implements Filter<TradeItem>
{
    private final int handle;

    HandleFilter(int item)
    {
        handle = item;
    }

    @Override
    public boolean test(TradeItem item)
    {
        return item.getShipId() == handle;
    }
}
