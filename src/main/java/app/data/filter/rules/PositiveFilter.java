/*
 * Passes items whose sell price is strictly above zero, so zero and negative prices fail; INSTANCE
 * is the shared copy.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.model.TradeItem;

public final class PositiveFilter implements Filter<TradeItem>
{
    public static final PositiveFilter INSTANCE = new PositiveFilter();

    @Override
    public boolean test(TradeItem item)
    {
        return item.getSellPrice() > 0.0;
    }
}
