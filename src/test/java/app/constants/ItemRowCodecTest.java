/*
 * Checks ItemRowCodec with the extra column on. A ten-cell row decodes into a TradeItem whose last
 * cell of space-separated numbers becomes the id set. An empty id cell decodes to null ids, and
 * encoding that item gives an empty cell at index 9 again, so the column is kept rather than
 * dropped.
 */
package app.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.model.ItemSource;
import app.model.TradeItem;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sell-list rows with the pledge-id column, as ShipsSheetSync reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemRowCodecTest {
    @Test
    public void pledgeIdColumnMayBeEmpty() throws Exception {
        ItemRowCodec codec = new ItemRowCodec(new AndroidLogger());
        codec.setIncludeExtraColumn(true);
        TradeItem.TradeItemBuilder template = new TradeItem.TradeItemBuilder(ItemSource.SELLER_ITEMS, "me");
        List<Object> row = Arrays.asList("Kestrel", "Ship", "", "LTI", new BigDecimal(40), new BigDecimal(48),
                new BigDecimal(1), "", "", "7 9");
        TradeItem kestrel = codec.decodeItem(template, row);
        // The id cell "7 9" splits on the space into the set {7, 9}.
        assertEquals(new HashSet<>(Arrays.asList(7, 9)), kestrel.getIds());
        assertEquals(-1, kestrel.getInsurance()); // "LTI", as in the market's lots

        // A row written for an item without pledges has "" in the id column.
        TradeItem noIds = codec.decodeItem(template, Arrays.asList("Heron", "CCU", "Kestrel", "", new BigDecimal(20),
                new BigDecimal(25), new BigDecimal(1), "", "", ""));
        assertNull(noIds.getIds());
        assertEquals("", codec.encodeItem(noIds).get(9));
    }
}
