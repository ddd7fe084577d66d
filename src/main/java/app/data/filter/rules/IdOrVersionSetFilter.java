/*
 * Passes an item whose ship identifier, or whose source ship id other than -1, is in a set copied
 * from the list. With ids {-1, 4}, an item with identifier 3 and source -1 fails.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.model.TradeItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class IdOrVersionSetFilter implements Filter<TradeItem>
{
    private final Set<Integer> ids;

    public IdOrVersionSetFilter(List<Integer> item)
    {
        ids = new HashSet<>(item.size());
        ids.addAll(item);
    }

    @Override
    public boolean test(TradeItem item)
    {
        return ids.contains(item.getShipIdentifier()) || item.getSourceShipId() != -1 && ids.contains(item.getSourceShipId());
    }
}
