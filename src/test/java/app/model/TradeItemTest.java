/*
 * Two checks on TradeItem and SellItem. First, an imported item whose name equals its upgradeFrom
 * must come back equal after the copy builder and after an ItemsByOwner write and read through a
 * BundleWrapper. Second, a SellItem given one extra pledge id must accept a pledge count lowered
 * back to 1.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.util.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.galnevik.jpgexplore.platform.BundleWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeItemTest {
    /** An imported ship named as its own source ("from" = "name") survives being copied and stored. */
    @Test
    public void importedItemNamedAsItsSourceIsRebuilt() throws Exception {
        Logger logger = new AndroidLogger();
        TradeItem.TradeItemBuilder importer = new TradeItem.TradeItemBuilder(ItemSource.HANGAR, "home");
        // Built with the upgrade flag and the HANGAR source, as a hangar import builds its items.
        importer.setUpgrade(true);
        importer.setType(ShipRole.SHIP);
        importer.setName("Kestrel");
        importer.setUpgradeFrom("Kestrel");
        importer.setInsurance(-1);
        importer.setSellPrice(45);
        importer.setIds(Collections.singleton(7));
        TradeItem item = importer.build();

        // Copying through the builder must give an item equal to the original.
        assertEquals(item, new TradeItem.TradeItemBuilder(item).build());

        ItemsByOwner hangar = new ItemsByOwner(1);
        hangar.put("home", Collections.singletonList(item));
        BundleWrapper file = new BundleWrapper();
        // Writes the owner map into the wrapper; the deserializer then reads it back from the same
        // object.
        hangar.writeTo(file, BundleWrapper.FACTORY);
        ItemsByOwner read = (ItemsByOwner) new ItemsByOwner.ItemsByOwnerDeserializer(logger).readFrom(file);
        Collection<TradeItem> items = read.get("home");
        // List.copyOf gives a List, so the result can be compared with the original list whatever
        // Collection type get returns.
        assertEquals(Collections.singletonList(item), List.copyOf(items));
    }

    /** A sell item given an extra pledge id keeps a lowered count, also when the extra id goes first. */
    @Test
    public void sellCountLoweredAfterAnExtraPledge() throws Exception {
        TradeItem.TradeItemBuilder hangar = new TradeItem.TradeItemBuilder(ItemSource.HANGAR, "home");
        hangar.setType(ShipRole.SHIP);
        hangar.setName("Kestrel");
        hangar.setInsurance(-1);
        hangar.setSellPrice(45);
        hangar.setIds(new HashSet<>(Arrays.asList(5, 6)));
        SellItem item = new SellItem.SellItemBuilder(hangar.build(), 1, false).build();
        // Adding pledge id 1 to an item that has ids {5, 6} returns 1.
        assertEquals(1, item.addPledges(Collections.singleton(1)));

        // After the count is lowered to 1, exactly one pledge id is left.
        assertTrue(item.setPledgeCount(1));
        assertEquals(1, item.getPledgeIds().size());
    }
}
