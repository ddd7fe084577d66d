/*
 * Passes items whose type is the given ShipRole, compared by reference; CCU_FILTER and SHIP_FILTER
 * are shared instances for two of the roles.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.model.ShipRole;
import app.model.TradeItem;

public final class TypeFilter implements Filter<TradeItem>
{
    public static final TypeFilter CCU_FILTER = new TypeFilter(ShipRole.CCU);
    public static final TypeFilter SHIP_FILTER = new TypeFilter(ShipRole.SHIP);

    private final ShipRole type;

    public TypeFilter(ShipRole item)
    {
        type = item;
    }

    public ShipRole getType()
    {
        return type;
    }

    @Override
    public boolean test(TradeItem item)
    {
        return item.getType() == type;
    }
}
