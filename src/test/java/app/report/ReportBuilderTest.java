/*
 * Checks that the hangar-share report round-trips: a JSON list is imported into TradeItems,
 * ReportBuilder writes those items back out as JSON, and a second import of that text must give an
 * equal list.
 */
package app.report;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.constants.ShopItemParser;
import app.model.ItemSource;
import app.model.ItemsByOwner;
import app.model.TradeItem;

import java.util.List;

import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The hangar-share JSON that is sent is read back by the receiver's import into the same items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportBuilderTest {
    private static List<TradeItem> importJson(String json) {
        // Each imported item comes from this one builder, set to the HANGAR source, owner "home"
        // and upgrade on; the parser groups items by owner, so the list is taken back out under
        // "home".
        TradeItem.TradeItemBuilder builder = new TradeItem.TradeItemBuilder(ItemSource.HANGAR, "home");
        builder.setUpgrade(true);
        return (List<TradeItem>) ((ItemsByOwner) new ShopItemParser(new AndroidLogger(), builder).parse(json)).get("home");
    }

    @Test
    public void reportReadsBackAsTheSameItems() {
        // The entries mix ship, ship-bb, ccu and ccu-bb types, prices as dollar strings or plain
        // numbers, counts and id lists, so each form must survive the report.
        List<TradeItem> items = importJson("["
                + "{\"type\":\"ship\",\"from\":\"Kestrel\",\"name\":\"Kestrel\",\"insurance\":\"LTI\","
                + "\"value\":\"$1,234.50 USD\",\"id\":[7,9]},"
                + "{\"type\":\"ship\",\"from\":\"Sparrow\",\"name\":\"Heron\",\"insurance\":\"120\",\"count\":3},"
                + "{\"type\":\"ship-bb\",\"name\":\"Heron\",\"insurance\":\"6\",\"value\":80},"
                + "{\"type\":\"ccu\",\"from\":\"Kestrel\",\"to\":\"Heron\",\"value\":\"$45.00 USD\",\"id\":[3]},"
                + "{\"type\":\"ccu-bb\",\"from\":\"Heron\",\"to\":\"Albatross\",\"value\":0,\"count\":2}]");
        assertEquals(5, items.size());

        String report = new ReportBuilder(new AndroidLogger()).buildReport(items).toString();

        assertEquals(items, importJson(report));
    }
}
