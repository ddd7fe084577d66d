/*
 * Passes items whose ship identifier is in a set copied from the given collection at construction.
 * Duplicates collapse, and later changes to the collection have no effect.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.model.TradeItem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class PrimaryIdSetFilter implements Filter<TradeItem>
{
    private final Set<Integer> ids;

    public PrimaryIdSetFilter(Collection<Integer> item)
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
        return ids.contains(item.getShipIdentifier());
    }
}
