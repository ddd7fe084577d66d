/*
 * Orders ships ascending by the Comparable that getSpec returns at a fixed index. Identical ships
 * or identical value objects tie, and a null value sorts before any non-null one. Two distinct
 * non-null values defer to compareTo, which must accept the other value's type.
 */
package app.data.sort;

import app.model.Ship;

public final class FieldComparator implements ItemComparator
{
    private final int index;

    public FieldComparator(int item)
    {
        index = item;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Ship item, Ship ship1)
    {
        if (item == ship1)
        {
            return 0;
        }
        Comparable value = item.getSpec(index);
        Comparable otherValue = ship1.getSpec(index);
        if (value == otherValue)
        {
            return 0;
        }
        if (value != null)
        {
            return otherValue == null ? 1 : value.compareTo(otherValue);
        }
        else
        {
            return -1;
        }
    }
}
