/*
 * Checks that ShopItemParser turns a hangar JSON array into TradeItems under the single owner
 * "home". The builder is preset with the HANGAR source and the upgrade flag, and each parsed entry
 * is built from it. parse() checks that exactly one owner came out and returns that owner's list.
 * One test checks how each entry type maps onto item fields; the other checks that broken or
 * incomplete JSON throws JsonException.
 */
package app.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import app.json.JsonException;
import app.model.ItemSource;
import app.model.ItemsByOwner;
import app.model.ShipRole;
import app.model.TradeItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Hangar JSON import, with the parser set up as HangarManager.importHangar sets it up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopItemParserTest {
    /**
     * Five entries (ship, ship-bb, ccu, ccu-bb, paint) but the test expects four items, so the
     * paint entry yields none; the rest keep their input order.
     */
    static final String HANGAR = "["
            + "{\"type\":\"ship\",\"from\":\"Kestrel\",\"name\":\" Kestrel \",\"insurance\":\"LTI\","
            + "\"value\":\"$1,234.50 USD\",\"id\":[7,9]},"
            + "{\"type\":\"ship-bb\",\"name\":\"Heron\",\"insurance\":\"6\",\"value\":80,\"count\":2},"
            + "{\"type\":\"ccu\",\"from\":\"Kestrel\",\"to\":\"Heron\",\"value\":\"$45\"},"
            + "{\"type\":\"ccu-bb\",\"from\":\"Heron\",\"to\":\"Albatross\",\"value\":25.5,\"id\":[3]},"
            + "{\"type\":\"paint\",\"name\":\"Blue\"}]";

    static List<TradeItem> parse(String json) {
        TradeItem.TradeItemBuilder builder = new TradeItem.TradeItemBuilder(ItemSource.HANGAR, "home");
        builder.setUpgrade(true);
        // The parser's result is cast to ItemsByOwner, and the list under "home" is cast to a
        // List, so the item order can be checked by index.
        ItemsByOwner owners = (ItemsByOwner) new ShopItemParser(new AndroidLogger(), builder).parse(json);
        assertEquals(1, owners.size());
        return (List<TradeItem>) owners.get("home");
    }

    @Test
    public void hangarJsonGivesOneItemPerKnownType() {
        List<TradeItem> items = parse(HANGAR);
        assertEquals(4, items.size());

        TradeItem ship = items.get(0);
        assertEquals(ShipRole.SHIP, ship.getType());
        // The padded name " Kestrel " comes back trimmed.
        assertEquals("Kestrel", ship.getName());
        // The insurance text "LTI" maps to -1, while the "6" on the buyback entry maps to 6.
        assertEquals(-1, ship.getInsurance());
        // "$1,234.50 USD" drops the thousands comma and gives 1234.5.
        assertEquals(1234.5, ship.getSellPrice(), 1e-9);
        assertEquals(new HashSet<>(Arrays.asList(7, 9)), ship.getIds());
        // The plain ship has flags 0 and the ship-bb buyback below has flags 1.
        assertEquals(0, ship.getFlags());

        TradeItem buyback = items.get(1);
        // The ship-bb entry has no "from", so upgradeFrom stays null.
        assertNull(buyback.getUpgradeFrom());
        assertEquals(6, buyback.getInsurance());
        assertEquals(2, buyback.getQuantity());
        // The buyback's numeric value 80 lands in the melt price, not the sell price.
        assertEquals(80.0, buyback.getMeltPrice(), 1e-9);
        assertEquals(1, buyback.getFlags());

        TradeItem ccu = items.get(2);
        assertEquals(ShipRole.CCU, ccu.getType());
        assertEquals("Kestrel", ccu.getUpgradeFrom());
        assertEquals("Heron", ccu.getName());
        // A price without the currency part is not understood and counts as 0.
        assertEquals(0.0, ccu.getSellPrice(), 1e-9);
        // An entry without "id" gives null ids, not an empty set.
        assertNull(ccu.getIds());

        // A numeric value (25.5) on the ccu-bb entry is taken as the sell price as it stands.
        assertEquals(25.5, items.get(3).getSellPrice(), 1e-9);
    }

    @Test
    public void malformedHangarJsonIsRefused() {
        // The array is cut off after "name":, so the parse fails.
        assertThrows(JsonException.class, () -> parse("[{\"type\":\"ship\",\"name\":"));
        // A ship entry that has "from" but no "name" is refused.
        assertThrows(JsonException.class, () -> parse("[{\"type\":\"ship\",\"from\":\"A\"}]"));
    }
}
