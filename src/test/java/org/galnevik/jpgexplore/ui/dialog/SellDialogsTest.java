/*
 * Opens the sell dialogs through DialogFactory on a bare Robolectric activity and presses their
 * buttons. It then checks that the text each dialog shows matches what its getters return. The
 * tests read the views from the dialog's contentView, and pass callbacks that do nothing.
 */
package org.galnevik.jpgexplore.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import app.model.ItemSource;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.StringUtil;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.navigation.DialogFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sell dialogs as DialogFactory opens them return the count and price they show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SellDialogsTest {
    /**
     * Reads a TextView from the dialog's content view by id.
     */
    private static String text(DialogController dialog, int id) {
        return ((TextView) dialog.contentView.findViewById(id)).getText().toString();
    }

    @Test
    public void sellCountDialogReturnsTheShownCountAndPrice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds a hangar ship with a sell price of 120 and an insurance of 6.
        TradeItem.TradeItemBuilder item = new TradeItem.TradeItemBuilder(ItemSource.HANGAR, "Main");
        item.setName("Cutter");
        item.setType(ShipRole.SHIP);
        item.setSellPrice(120);
        item.setInsurance(6);

        // The default count 7 is above the 5 owned: the dialog shows and returns 5.
        SellCountDialog dialog = DialogFactory.showAddSellItemDialog(activity, i -> 100.0, item.build(), null, 7, 5, (d, w) -> { });
        assertEquals("5", text(dialog, R.id.change_sell_count_text));
        assertEquals(5, dialog.getCount());

        dialog.contentView.findViewById(R.id.change_sell_count_minus_one).performClick();
        dialog.contentView.findViewById(R.id.change_sell_price_plus_ten).performClick();
        // Minus one takes the count from 5 to 4. Plus ten takes the price from the item's 120 to
        // 130, and the price text shows 130 in the StringUtil dollar format.
        assertEquals("4", text(dialog, R.id.change_sell_count_text));
        assertEquals(4, dialog.getCount());
        assertEquals(130.0, dialog.getPrice(), 0);
        assertEquals(StringUtil.formatDollars(130.0), text(dialog, R.id.change_sell_price_text));
    }

    @Test
    public void shiftPriceDialogReturnsTheShownShiftAndMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SellPriceDialog dialog = DialogFactory.showShiftSellPriceDialog(activity, (d, w) -> { });

        // The shift starts at zero, so minus five gives -5.0. The relative button switches the
        // dialog to relative mode.
        dialog.contentView.findViewById(R.id.change_sell_price_minus_five).performClick();
        dialog.contentView.findViewById(R.id.change_sell_relative_rsi_price).performClick();
        assertEquals(-5.0, dialog.getPrice(), 0);
        assertEquals(StringUtil.formatDollars(-5.0), text(dialog, R.id.change_sell_price_text));
        assertTrue(dialog.isRelative());
    }
}
