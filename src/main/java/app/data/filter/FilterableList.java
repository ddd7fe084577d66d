/*
 * Holds a working list of items narrowed by a lowercase text query, plus a Selection whose index
 * follows the selected object's current position. setItems replaces the list and clears the query.
 * filter either narrows the current list in place, when the new query extends the old one, or
 * rebuilds the list from the given source collection. refilter reapplies the last query to a new
 * source. Each path that moves items recomputes the selection index by calling resetIndex and then
 * updateIndex for each kept element.
 */
package app.data.filter;

import app.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class FilterableList<T>
{
    private String query;
    private final Selection<T> selection = new Selection<>();
    private final List<T> items = new ArrayList<>();

    public String getQuery()
    {
        return query;
    }

    /**
     * An index outside 0..size-1, such as -1, clears the selection instead of failing.
     */
    public void select(int item)
    {
        if (item >= 0 && item < items.size())
        {
            selection.setSelection(items.get(item), item);
        }
        else
        {
            selection.setSelected(null);
        }
    }

    /**
     * Clears the query, so a later filter call with non-empty text rebuilds from its source. If
     * something is selected, its index is found by scanning for the same object reference; when
     * that object is absent, dropStale clears the selection entirely.
     */
    public void setItems(Collection<T> items)
    {
        query = null;
        this.items.clear();
        this.items.addAll(items);
        if (selection.hasSelection())
        {
            selection.resetIndex();
            for (int index = 0; index < this.items.size(); index++)
            {
                selection.updateIndex(this.items.get(index), index);
            }
            selection.dropStale();
        }
    }

    /**
     * Saves the query before setItems clears it, then runs it against the new collection; with a
     * previous query of "ab", the result holds only the new items that match "ab".
     */
    public boolean refilter(Collection<T> item, TextMatcher<T> textMatcher)
    {
        String previousQuery = query;
        setItems(item);
        return filter(item, previousQuery, textMatcher);
    }

    /**
     * Returns false when nothing could have changed: empty text with no current query, the same
     * lowercased query as before, narrowing an already empty list, or a rebuild that leaves an
     * empty list empty.
     */
    public boolean filter(Collection<T> item, String text, TextMatcher<T> textMatcher)
    {
        boolean changed = true;
        if (StringUtil.isNullOrEmpty(text))
        {
            if (!StringUtil.isNullOrEmpty(query))
            {
                setItems(item);
            }
            else
            {
                changed = false;
            }
            return changed;
        }
        else
        {
            // Queries are compared and stored in lowercase, so "AB" and "ab" count as the same
            // query.
            String lowerText = text.toLowerCase();
            if (!lowerText.equals(query))
            {
                // A longer query can only narrow the current result, so filter it in place
                if (!StringUtil.isNullOrEmpty(query) && lowerText.startsWith(query))
                {
                    if (!items.isEmpty())
                    {
                        // A selected item that is dropped keeps index -1.
                        selection.resetIndex();
                        ListIterator<T> iterator = items.listIterator();
                        while (iterator.hasNext())
                        {
                            T element = iterator.next();
                            if (!textMatcher.matches(element, lowerText))
                            {
                                iterator.remove();
                            }
                            else
                            {
                                // The element's position in the list as narrowed so far, which is
                                // where it stays.
                                selection.updateIndex(element, iterator.previousIndex());
                            }
                        }
                    }
                    else
                    {
                        changed = false;
                    }
                }
                else
                {
                    // Unlike setItems, this rebuild leaves a selected object that no longer
                    // matches still selected, with index -1.
                    boolean wasEmpty = items.isEmpty();
                    items.clear();
                    selection.resetIndex();
                    Iterator<T> candidates = item.iterator();
                    while (candidates.hasNext())
                    {
                        T candidate = candidates.next();
                        if (textMatcher.matches(candidate, lowerText))
                        {
                            items.add(candidate);
                            selection.updateIndex(candidate, items.size() - 1);
                        }
                    }
                    if (items.isEmpty() && wasEmpty)
                    {
                        changed = false;
                    }
                }
                query = lowerText;
                return changed;
            }
            else
            {
                changed = false;
                return changed;
            }
        }
    }

    public Selection<T> getSelection()
    {
        return selection;
    }

    public List<T> getItems()
    {
        return items;
    }

    public void reverse()
    {
        // The selection index is mirrored rather than searched for: with size 5, index 1 becomes
        // index 3.
        Collections.reverse(items);
        selection.shiftIndex(items.size());
    }
}
