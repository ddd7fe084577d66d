/*
 * Passes items whose source ship id is in a set copied from the list at construction. Duplicates
 * collapse, and getIds exposes that set.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.model.TradeItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class VersionSetFilter implements Filter<TradeItem>
{
    private final Set<Integer> ids;

    public VersionSetFilter(List<Integer> item)
    {
        ids = new HashSet<>(item.size());
        ids.addAll(item);
    }

    public Set<Integer> getIds()
    {
        return ids;
    }

    @Override
    public boolean test(TradeItem item)
    {
        return ids.contains(item.getSourceShipId());
    }
}
