package app.data.sort;

import app.model.Ship;
import app.util.CompareUtil;

public final class ValueComparator implements ItemComparator
{
    @Override
    public int compare(Ship item, Ship other)
    {
        // Sorts ascending by getId, and ships with equal getId tie.
        return CompareUtil.compareInts(item.getId(), other.getId());
    }
}
