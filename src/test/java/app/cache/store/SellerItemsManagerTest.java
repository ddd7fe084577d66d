package app.cache.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model.ItemSource;
import app.model.SellItem;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.LogLevel;
import app.util.Logger;
import app.util.TaskScheduler;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The sell-list buttons as SyncManager calls them on its ItemCountStore. */
public class SellerItemsManagerTest {
    private static final Logger LOGGER = new Logger() {
        @Override public void log(LogLevel level, String tag, String message) { }
        @Override public void log(LogLevel level, String tag, String message, Throwable thrown) { }
    };
    private static final TaskScheduler SCHEDULER = new TaskScheduler() {
        @Override public void submit(Runnable task) { task.run(); }
        @Override public void submitWithPriority(Runnable task, int priority) { task.run(); }
        @Override public void clear() { }
    };

    private static TradeItem item(ItemSource source, double price, Integer... ids) throws Exception {
        TradeItem.TradeItemBuilder builder = new TradeItem.TradeItemBuilder(source, "alpha");
        builder.setName("Kestrel");
        builder.setType(ShipRole.SHIP);
        builder.setInsurance(-1);
        builder.setSellPrice(price);
        builder.setQuantity(ids.length);
        builder.setIds(new HashSet<>(Arrays.asList(ids)));
        return builder.build();
    }

    private static Set<Integer> ids(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void deleteUndoRevertAndRemoveMissingPledges() throws Exception {
        ItemCountStore store = new SellerItemsManager(LOGGER, null, SCHEDULER);
        // No sell list file yet: the store counts as loaded and empty.
        assertTrue(store.load(new File("build/no-such-dir/alpha.items")));
        assertTrue(store.isLoaded());
        // Item 0 as synced from the sheet (not in pledge mode).
        ((SellerItemsManager) store).index.add(
                new SellItem.SellItemBuilder(item(ItemSource.SELLER_ITEMS, 100, 101, 102), 0, false).build());

        // Add to sell list, then undo add.
        assertTrue(store.updateShip(item(ItemSource.HANGAR, 0, 201), "alpha", 50.0, 1));
        assertEquals(50.0, store.getShipById(1).getSellPrice(), 0);
        assertEquals(1, store.countItems(ids(1)));
        assertNull(store.getShipById(1));

        // Delete marks the synced item; undo delete clears the mark.
        assertEquals(1, store.sumByIds(ids(0)));
        assertTrue(store.getShipById(0).isPriceChanged());
        assertEquals(1, store.countMatching(ids(0)));
        assertFalse(store.getShipById(0).isPriceChanged());

        // Edit price and count, then revert.
        assertTrue(store.updateById(0, 120, 1));
        assertEquals(120.0, store.getShipById(0).getSellPrice(), 0);
        assertEquals(1, store.countItemsInverse(ids(0)));
        assertEquals(100.0, store.getShipById(0).getSellPrice(), 0);
        assertEquals(ids(101, 102), store.getShipById(0).getPledgeIds());

        // Remove missing pledges: 102 is no longer in any hangar.
        assertEquals(1, store.countExcluded(null, sellItem -> Collections.singleton(102)));
        assertEquals(ids(101), store.getShipById(0).getPledgeIds());
    }
}
