/*
 * Combines filters into one that passes an item only when every member passes it. Members are
 * checked in insertion order, and checking stops at the first rejection. Both add and the
 * two-argument of helper skip null, so factories can return null to mean no constraint.
 */
package app.data.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompositeFilter<T> implements Filter<T>
{
    private final List<Filter<T>> filters;

    public CompositeFilter()
    {
        filters = new ArrayList<>();
    }

    /**
     * Presizes the backing list: item is an initial capacity, not a member.
     */
    public CompositeFilter(int item)
    {
        filters = new ArrayList<>(item);
    }

    public static <T> CompositeFilter<T> of(Filter<T> first, Filter<T> second)
    {
        CompositeFilter<T> composite = new CompositeFilter<>(2);
        composite.add(first);
        composite.add(second);
        return composite;
    }

    public final List<Filter<T>> getFilters()
    {
        return filters;
    }

    public final void add(Filter<T> item)
    {
        if (item != null)
        {
            filters.add(item);
        }
    }

    @Override
    public boolean test(T item)
    {
        Iterator<Filter<T>> iterator = filters.iterator();
        while (iterator.hasNext())
        {
            Filter<T> filter = iterator.next();
            if (!filter.test(item))
            {
                return false;
            }
        }
        return true;
    }

    public final boolean isEmpty()
    {
        return filters.isEmpty();
    }
}
