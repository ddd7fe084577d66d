/*
 * Checks that FilterableList keeps a selected row across filter passes. filter(all, query,
 * matcher) rebuilds the visible items from the full list and returns whether anything changed.
 * getSelection().getIndex() follows the selected item to its new position, or gives -1 while the
 * item is filtered out. reverse() and an empty query also move the index.
 */
package app.data.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FilterableListTest {
    /**
     * The matcher lowercases only the item, so queries such as "A" and "Alp" can match only
     * because the text reaches it in lower case.
     */
    private static final TextMatcher<String> CONTAINS = (item, text) -> item.toLowerCase().contains(text);
    private static final List<String> ALL = Arrays.asList("Alpha", "Beta", "Gamma", "Alpaca");

    private static FilterableList<String> listWithSelected(int position) {
        FilterableList<String> list = new FilterableList<>();
        list.setItems(ALL);
        list.select(position);
        return list;
    }

    @Test
    public void selectionFollowsItsRowThroughFilters() {
        FilterableList<String> list = listWithSelected(3); // Alpaca
        // All four names contain an "a", so Alpaca stays at index 3; the call still returns true.
        assertTrue(list.filter(ALL, "A", CONTAINS));
        assertEquals(3, list.getSelection().getIndex());
        // Narrowing "a" -> "alp" keeps Alpha and Alpaca.
        assertTrue(list.filter(ALL, "Alp", CONTAINS));
        assertEquals(Arrays.asList("Alpha", "Alpaca"), list.getItems());
        assertEquals(1, list.getSelection().getIndex());
        // "alp" is the same query as "Alp" once lowercased, so nothing changes and the call
        // returns false.
        assertFalse(list.filter(ALL, "alp", CONTAINS));
        // Reversing [Alpha, Alpaca] moves Alpaca from 1 to 0.
        list.reverse();
        assertEquals(0, list.getSelection().getIndex());
        // Clearing the query restores every row.
        assertTrue(list.filter(ALL, "", CONTAINS));
        assertEquals(4, list.getItems().size());
        // With all rows back in the original order, Alpaca is at 3 again; the earlier reverse is
        // not kept.
        assertEquals(3, list.getSelection().getIndex());
    }

    @Test
    public void droppedSelectedRowHasNoIndex() {
        // Narrowing drops the selected row.
        FilterableList<String> narrowed = listWithSelected(1); // Beta
        // Beta contains "a" and survives this pass; "al" then drops it.
        narrowed.filter(ALL, "a", CONTAINS);
        narrowed.filter(ALL, "al", CONTAINS);
        assertEquals(Arrays.asList("Alpha", "Alpaca"), narrowed.getItems());
        assertEquals(-1, narrowed.getSelection().getIndex());

        // A new query rebuilds the list without the selected row ...
        FilterableList<String> rebuilt = listWithSelected(2); // Gamma
        // Only Gamma matches "mm", so it sits at 0.
        rebuilt.filter(ALL, "mm", CONTAINS);
        assertEquals(0, rebuilt.getSelection().getIndex());
        // "pac" does not extend "mm", so the list is built again from ALL and holds only Alpaca.
        rebuilt.filter(ALL, "pac", CONTAINS);
        assertEquals(Arrays.asList("Alpaca"), rebuilt.getItems());
        assertEquals(-1, rebuilt.getSelection().getIndex());
        // ... and finds it again when it matches once more.
        rebuilt.filter(ALL, "gam", CONTAINS);
        assertEquals(0, rebuilt.getSelection().getIndex());
    }
}
