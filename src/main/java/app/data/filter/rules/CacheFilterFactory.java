/*
 * Extends FilterFactory with filters that judge a TradeItem by the Ship it resolves to in the
 * given ShipCollection, by wrapping Ship predicates in ResolvedFilter. Each builder returns null
 * when its argument is empty or -1, and CompositeFilter.add skips null.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.filter.predicate.IntEqualsPredicate;
import app.filter.predicate.NameEqualsPredicate;
import app.filter.predicate.ObjectIdPredicate;
import app.filter.predicate.TextEqualsPredicate;
import app.model.Ship;
import app.model.TradeItem;
import app.cache.store.ShipCollection;
import app.util.StringUtil;

public class CacheFilterFactory extends FilterFactory
{
    public final ShipCollection source;

    public CacheFilterFactory(ShipCollection source)
    {
        super();
        this.source = source;
    }

    private Filter<TradeItem> wrap(Filter<Ship> filter)
    {
        return new ResolvedFilter(source, filter);
    }

    public final Filter<TradeItem> byName(String name)
    {
        if (!StringUtil.isNullOrEmpty(name))
        {
            return wrap(new NameEqualsPredicate(name));
        }
        else
        {
            return null;
        }
    }

    public final Filter<TradeItem> byKey(String key)
    {
        if (!StringUtil.isNullOrEmpty(key))
        {
            return wrap(new TextEqualsPredicate(key));
        }
        else
        {
            return null;
        }
    }

    /**
     * Looks the ship up once, here, and filters on its chassis id; an unknown id yields null
     * instead of a filter that rejects everything.
     */
    public final Filter<TradeItem> byItemId(int id)
    {
        if (id != -1)
        {
            Ship ship = source.getShip(id);
            if (ship != null)
            {
                return wrap(new IntEqualsPredicate(ship.getChassisId()));
            }
        }
        return null;
    }

    /**
     * The id goes straight into the predicate without a lookup in the collection.
     */
    public final Filter<TradeItem> byPosition(int id)
    {
        if (id != -1)
        {
            return wrap(new ObjectIdPredicate(id));
        }
        return null;
    }
}
