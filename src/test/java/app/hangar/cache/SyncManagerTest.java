package app.hangar.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.model.LoadPolicy;
import app.model.SellItem;
import app.model.TradeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.galnevik.jpgexplore.AppConstants;
import org.galnevik.jpgexplore.AppHost;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.app.state.GoogleSignInManager;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * The sell list (SyncManager over SellerItemsManager) and its sync with the signed-in seller's sheet
 * (ShipsSheetSync, SellItemCache, PledgeMerger), as AppComponentImpl joins them. The stand-in sheet
 * "Demo Pilot" starts with Aurelian Sparrow (pledge 5001, $45) and Borealis Tern (5002 5003, $50).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncController sync;
    private final List<SyncController.SyncState> states = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetSheet() {
        server.putSheetValues(AppConstants.DEFAULT_VALUE, "'Demo Pilot'!A2:J3", Arrays.asList(
                Arrays.<Object>asList("Aurelian Sparrow", "Ship", "", "LTI", 40, 45, 1, "", "Starter pack", 5001),
                Arrays.<Object>asList("Borealis Tern", "CCU", "Aurelian Heron", "", 55, 50, 2, "", "", "5002 5003")));
    }

    @Test
    public void sellListChangeUndoAndRevert() {
        AppComponent component = AppComponentImpl.get(app);
        signInAndSync(component);
        String ember = "[{\"type\":\"ship\",\"from\":\"Cinder Ember\",\"name\":\"Cinder Ember\",\"insurance\":\"LTI\","
                + "\"value\":\"$30 USD\",\"id\":[7001]}]";
        component.getHangarApi().importHangar(new String[] {ember}, "Main", false);
        TradeItem owned = component.getDefaultHangarStore().getIndex().itemsFor("Main").get(0);
        int sparrow = find("Aurelian Sparrow").getId();
        int tern = find("Borealis Tern").getId();

        assertTrue(sync.updateShip(owned, 36.0, 1));
        int added = find("Cinder Ember").getId();
        assertTrue(sync.isWithinRange(tern, 70, 2));
        assertEquals(1, sync.sumByIds(Collections.singleton(sparrow)));
        assertTrue(sync.getShipById(sparrow).isPriceChanged());
        assertEquals(70.0, sync.getShipById(tern).getSellPrice(), 0);

        assertEquals(1, sync.countByIds(Collections.singleton(added)));
        assertNull(sync.getShipById(added));
        assertEquals(1, sync.countMatching(Collections.singleton(sparrow)));
        assertFalse(sync.getShipById(sparrow).isPriceChanged());
        assertEquals(1, sync.countByIdsInverse(Collections.singleton(tern)));
        assertEquals(50.0, sync.getShipById(tern).getSellPrice(), 0);

        // Remove missing pledges: the own hangar "Main" holds no Tern upgrade, so the Tern's pledges go.
        component.getHangarApi().setShipFlag("Main", true);
        assertEquals(2, sync.countExcluded(Collections.singleton(tern)));
        assertTrue(sync.getShipById(tern).getPledgeIds().isEmpty());
        assertEquals(2, sync.queryShips(null, null).size());
    }

    /** Both sides changed the Tern row: the sheet's edit wins, the app's other change is written to the sheet. */
    @Test
    public void syncWritesAppChangesAndKeepsTheSheetsSideOfAConflict() {
        AppComponent component = AppComponentImpl.get(app);
        signInAndSync(component);
        assertTrue(new File(app.getFilesDir(), "sellItems/Demo Pilot.items").exists());
        assertTrue(sync.isWithinRange(find("Aurelian Sparrow").getId(), 60, 1));
        assertTrue(sync.isWithinRange(find("Borealis Tern").getId(), 70, 2));
        server.putSheetValues(AppConstants.DEFAULT_VALUE, "'Demo Pilot'!A3:J3", Collections.singletonList(
                Arrays.<Object>asList("Borealis Tern", "CCU", "Aurelian Heron", "", 55, 50, 1, "", "", "5002")));

        runSync();
        assertEquals(60.0, find("Aurelian Sparrow").getSellPrice(), 0);
        SellItem tern = find("Borealis Tern");
        assertEquals(50.0, tern.getSellPrice(), 0);
        assertEquals(Collections.singleton(5002), tern.getPledgeIds());
        List<List<Object>> rows = server.sheetValues(AppConstants.DEFAULT_VALUE, "'Demo Pilot'!A2:J3");
        assertEquals(60.0, ((Number) rows.get(0).get(5)).doubleValue(), 0);
        assertEquals(50.0, ((Number) rows.get(1).get(5)).doubleValue(), 0);
        assertEquals("5002", rows.get(1).get(9).toString());
    }

    /** Catalogue loaded, seller signed in through the sign-in stand-in, sell list loaded and synced once. */
    private void signInAndSync(AppComponent component) {
        List<LoadPolicy> seen = new ArrayList<>();
        component.getShipQuery().setVisitor(new ShipQuery.ShipVisitor() {
            @Override public void onShip(LoadPolicy policy) { seen.add(policy); }
            @Override public void onShipAt(LoadPolicy policy, int position) { }
        });
        component.getShipQuery().isLoaded();
        assertTrue(waitFor(() -> seen.contains(LoadPolicy.FINAL)));

        GoogleSignInManager signIn = component.getGoogleSignInManager();
        signIn.onResult(signIn.createSignInIntent());
        assertEquals("Demo Pilot", signIn.getRecord().name);
        sync = component.getSyncController();
        sync.addStateChangeListener((from, to) -> states.add(to));
        assertTrue(sync.addShipRecord(signIn.getRecord()));
        runSync();
        assertEquals(2, sync.queryShips(null, null).size());
        assertEquals(new HashSet<>(Arrays.asList(5002, 5003)), find("Borealis Tern").getPledgeIds());
    }

    /** A sync that ends well saves the merged list (SYNC, IDLE, SAVING, IDLE). */
    private void runSync() {
        states.clear();
        assertTrue(sync.isBusy());
        assertTrue(waitFor(() -> sync.getSyncState() == SyncController.SyncState.IDLE && states.size() == 4));
        assertEquals(Arrays.asList(SyncController.SyncState.SYNC, SyncController.SyncState.IDLE,
                SyncController.SyncState.SAVING, SyncController.SyncState.IDLE), states);
    }

    private SellItem find(String name) {
        for (SellItem item : sync.queryShips(null, null)) {
            if (name.equals(item.getBaseItem().getName())) {
                return item;
            }
        }
        throw new AssertionError(name + " not in the sell list");
    }

    private static boolean waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
