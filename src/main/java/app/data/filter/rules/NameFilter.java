/*
 * Passes items whose owner equals the stored name exactly, case included. A null owner fails, and
 * the name itself must be non-null.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.model.TradeItem;

public final class NameFilter implements Filter<TradeItem>
{
    private final String name;

    public NameFilter(String item)
    {
        name = item;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean test(TradeItem item)
    {
        return name.equals(item.getOwner());
    }
}
