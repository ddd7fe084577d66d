/*
 * Passes items whose source ship id equals the stored version; a stored -1 matches items whose
 * source ship id is -1.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.model.TradeItem;

public final class VersionFilter implements Filter<TradeItem>
{
    private final int version;

    VersionFilter(int item)
    {
        version = item;
    }

    @Override
    public boolean test(TradeItem item)
    {
        return item.getSourceShipId() == version;
    }
}
