/*
 * Passes items whose owner is in the set. The set is stored as given, so later changes by the
 * caller change which items pass.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.model.TradeItem;

import java.util.Set;

public class NameSetFilter implements Filter<TradeItem>
{
    private final Set<String> names;

    NameSetFilter(Set<String> item)
    {
        names = item;
    }

    @Override
    public boolean test(TradeItem item)
    {
        return names.contains(item.getOwner());
    }
}
