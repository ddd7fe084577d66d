/*
 * Builds TradeItem filters from optional criteria and returns null when a criterion holds its
 * unset value (-1, -2 for byKind, null, or an empty list). This lets results go straight to
 * CompositeFilter.add, which ignores null. byType and byVersionStrict always build a filter.
 */
package app.data.filter.rules;

import app.data.filter.Filter;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.CollectionUtils;

import java.util.List;
import java.util.Set;

public class FilterFactory
{
    public final Filter<TradeItem> byHandle(int handle)
    {
        if (handle != -1)
        {
            return new HandleFilter(handle);
        }
        return null;
    }

    public final Filter<TradeItem> byType(ShipRole type)
    {
        return new TypeFilter(type);
    }

    public final Filter<TradeItem> byExactName(String name)
    {
        if (name != null)
        {
            return new NameFilter(name);
        }
        return null;
    }

    public final Filter<TradeItem> byIds(List<Integer> ids)
    {
        if (!CollectionUtils.isNullOrEmpty(ids))
        {
            return new IdOrVersionSetFilter(ids);
        }
        return null;
    }

    /**
     * names must not be null, since isEmpty is called on it. A single name becomes a NameFilter,
     * and a larger set becomes a NameSetFilter that shares the caller's set.
     */
    public final Filter<TradeItem> byNames(Set<String> names)
    {
        if (!names.isEmpty())
        {
            return (Filter) (names.size() == 1 ? new NameFilter((String) names.iterator().next()) : new NameSetFilter(names));
        }
        return null;
    }

    /**
     * Returns the shared PositiveFilter when enabled and null otherwise, so disabled means no
     * price constraint.
     */
    public final Filter<TradeItem> ifEnabled(boolean enabled)
    {
        if (enabled)
        {
            return PositiveFilter.INSTANCE;
        }
        return null;
    }

    public final Filter<TradeItem> byKind(int kind)
    {
        return kind != -2 ? new IdFilter(kind) : null;
    }

    public final Filter<TradeItem> byPrimaryIds(List<Integer> ids)
    {
        if (!CollectionUtils.isNullOrEmpty(ids))
        {
            return new PrimaryIdSetFilter(ids);
        }
        return null;
    }

    public final Filter<TradeItem> byVersion(int version)
    {
        if (version != -1)
        {
            return new VersionFilter(version);
        }
        return null;
    }

    public final Filter<TradeItem> byVersionIds(List<Integer> ids)
    {
        if (!CollectionUtils.isNullOrEmpty(ids))
        {
            return new VersionSetFilter(ids);
        }
        return null;
    }

    /**
     * Unlike byVersion, this treats -1 as a real value, giving a filter that matches items whose
     * source ship id is -1.
     */
    public final Filter<TradeItem> byVersionStrict(int version)
    {
        return new VersionFilter(version);
    }
}
