/*
 * Passes items whose hasFlagBitOne result equals the configured value; FALSE_FILTER and
 * TRUE_FILTER are shared instances for the two cases.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.model.TradeItem;

public final class FlagFilter implements Filter<TradeItem>
{
    public static final FlagFilter FALSE_FILTER = new FlagFilter(false);
    public static final FlagFilter TRUE_FILTER = new FlagFilter(true);

    private final boolean value;

    public FlagFilter(boolean item)
    {
        value = item;
    }

    @Override
    public boolean test(TradeItem item)
    {
        return item.hasFlagBitOne() == value;
    }
}
