package app.data.sort;

import app.model.Ship;
import app.util.CompareUtil;

public final class ValueComparator implements ItemComparator
{
    @Override
    public int compare(Ship item, Ship other)
    {
        // Sorts ascending by getId2, and ships with equal getId2 tie.
        return CompareUtil.compareInts(item.getId2(), other.getId2());
    }
}
