/*
 * Tracks a selected object and its position in FilterableList's items, with -1 meaning the
 * position is unknown or the object is not in the list. FilterableList drives the package-private
 * mutators; after each change to the list it resets the index and finds it again with updateIndex.
 */
package app.data.filter;

public final class Selection<T>
{
    private T selected;
    private int index = -1;

    void dropStale()
    {
        if (index < 0)
        {
            selected = null;
        }
    }

    void shiftIndex(int item)
    {
        if (item > 0)
        {
            int lastIndex = item - 1;
            if (selected != null && index >= 0)
            {
                index = lastIndex - index;
            }
        }
    }

    void setSelected(T selected)
    {
        if (this.selected != selected)
        {
            this.selected = selected;
            index = -1;
        }
    }

    void setSelection(T item, int position)
    {
        selected = item;
        index = position;
    }

    void resetIndex()
    {
        index = -1;
    }

    /**
     * Matches by reference, not equals, so an equal but distinct object does not take the
     * position.
     */
    void updateIndex(T item, int position)
    {
        if (selected == item)
        {
            index = position;
        }
    }

    public int getIndex()
    {
        return index;
    }

    boolean hasSelection()
    {
        return selected != null;
    }
}
