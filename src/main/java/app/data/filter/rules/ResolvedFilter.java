/*
 * Adapts a Ship filter to TradeItems by looking up the item's ship identifier in the collection on
 * every test. An item whose ship is not found fails without the delegate being called.
 */
package app.data.filter.rules;

import app.cache.store.ShipCollection;
import app.data.filter.Filter;
import app.model.Ship;
import app.model.TradeItem;

public final class ResolvedFilter implements Filter<TradeItem>
{
    private final ShipCollection repository;
    private final Filter<Ship> filter;

    public ResolvedFilter(ShipCollection item, Filter<Ship> delegate)
    {
        repository = item;
        filter = delegate;
    }

    @Override
    public boolean test(TradeItem item)
    {
        Ship ship = repository.getShip(item.getShipIdentifier());
        return ship != null && filter.test(ship);
    }
}
