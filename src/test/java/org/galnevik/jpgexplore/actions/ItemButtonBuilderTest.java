/*
 * Builds the filter buttons for a set of list params into a ButtonBarLayout, clicks one, then
 * passes the reported id to ButtonClickHandler to check that this filter is cleared while the sort
 * mode stays. The button tags are the ids: the owner filter is tagged 0 and the sort 2000, and a
 * click reports the tag to the bar's listener.
 */
package org.galnevik.jpgexplore.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.galnevik.jpgexplore.filter.ShipListItemParams;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The buy list's status bar: one button per active filter, a click clears that filter only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemButtonBuilderTest {
    @Test
    public void filterButtonIsBuiltAndItsClickClearsThatFilter() {
        Context context = RuntimeEnvironment.getApplication();
        ShipListItemParams.Builder start = new ShipListItemParams.Builder();
        start.setOwnerName("Star Trader");
        start.setSortMode(1);
        ShipListItemParams params = start.build();

        ItemButtonBuilder builder = new ItemButtonBuilder(null);
        builder.bindItem(context, params);
        ButtonBarLayout bar = new ButtonBarLayout(context);
        builder.build(bar);
        List<Integer> clicked = new ArrayList<>();
        bar.setOnButtonClickListener((layout, id) -> clicked.add(id));

        // The owner filter's button carries tag 0 and shows the owner name.
        Button owner = bar.findViewWithTag(0);
        assertEquals("Star Trader", owner.getText().toString());
        assertEquals("Sort: price", ((Button) bar.findViewWithTag(2000)).getText().toString());
        // These params give no button the tag 3.
        assertNull(bar.findViewWithTag(3));

        owner.performClick();
        // The listener gets the clicked button's tag as its id.
        assertEquals(List.of(0), clicked);

        // What BuyListFragment2 does with the click before reopening the list.
        ShipListItemParams.Builder next = ShipListItemParams.Builder.fromBundle(params.getArguments());
        // handleClick returns true for tag 0 after clearing the owner filter on the builder.
        assertTrue(new ButtonClickHandler(null).handleClick(next, clicked.get(0)));
        ShipListItemParams reopened = next.build();
        assertNull(reopened.getOwnerName());
        // Sort mode 1 is kept, so the click removed the owner filter alone.
        assertEquals(1, reopened.getSortMode());
    }
}
