package app.hangar.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.model.SellItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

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
 * The sell list's sync with the signed-in seller's sheet (SyncManager, ShipsSheetSync, SellItemCache, PledgeMerger)
 * as AppComponentImpl joins them, when both sides changed (the screen's actions and sync: SellListSyncTest). The
 * stand-in sheet "Demo Pilot" starts with Aurelian Sparrow (pledge 5001, $45) and Borealis Tern (5002 5003, $50).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by signInAndSync, so that must run before runSync or find.
     */
    private SyncController sync;
    /**
     * Filled by the listener added in signInAndSync and cleared at the start of each runSync.
     */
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
        // Rows A2:J3 have ten columns: index 5 (F) holds the sell price and index 9 (J) holds the
        // pledge ids, as one number or as space-separated text.
        server.putSheetValues(AppConstants.DEFAULT_VALUE, "'Demo Pilot'!A2:J3", Arrays.asList(
                Arrays.<Object>asList("Aurelian Sparrow", "Ship", "", "LTI", 40, 45, 1, "", "Starter pack", 5001),
                Arrays.<Object>asList("Borealis Tern", "CCU", "Aurelian Heron", "", 55, 50, 2, "", "", "5002 5003")));
    }

    /** Both sides changed the Tern row: the sheet's edit wins, the app's other change is written to the sheet. */
    @Test
    public void syncWritesAppChangesAndKeepsTheSheetsSideOfAConflict() {
        AppComponent component = AppComponentImpl.get(app);
        signInAndSync(component);
        assertTrue(new File(app.getFilesDir(), "sellItems/Demo Pilot.items").exists());
        // Sets Sparrow's price to 60 with count 1 in the app only.
        assertTrue(sync.updateItem(find("Aurelian Sparrow").getId(), 60, 1));
        assertTrue(sync.updateItem(find("Borealis Tern").getId(), 70, 2));
        // The sheet's side of the conflict: the Tern's count drops to 1 and only pledge 5002
        // remains, with the price still 50.
        server.putSheetValues(AppConstants.DEFAULT_VALUE, "'Demo Pilot'!A3:J3", Collections.singletonList(
                Arrays.<Object>asList("Borealis Tern", "CCU", "Aurelian Heron", "", 55, 50, 1, "", "", "5002")));

        runSync();
        // Only the app changed Sparrow, so the app's 60 stays and is written to the sheet, as
        // checked below.
        assertEquals(60.0, find("Aurelian Sparrow").getSellPrice(), 0);
        SellItem tern = find("Borealis Tern");
        // Both sides changed the Tern, so the sheet's row wins: the price is 50, not the app's 70.
        assertEquals(50.0, tern.getSellPrice(), 0);
        assertEquals(Collections.singleton(5002), tern.getPledgeIds());
        List<List<Object>> rows = server.sheetValues(AppConstants.DEFAULT_VALUE, "'Demo Pilot'!A2:J3");
        assertEquals(60.0, ((Number) rows.get(0).get(5)).doubleValue(), 0);
        assertEquals(50.0, ((Number) rows.get(1).get(5)).doubleValue(), 0);
        // The pledge cell can come back as a number or as text, so it is compared through
        // toString.
        assertEquals("5002", rows.get(1).get(9).toString());
    }

    /** Catalogue loaded, seller signed in through the sign-in stand-in, sell list loaded and synced once. */
    private void signInAndSync(AppComponent component) {
        Catalogue.load(component);

        GoogleSignInManager signIn = component.getGoogleSignInManager();
        signIn.onResult(signIn.createSignInIntent());
        assertEquals("Demo Pilot", signIn.getRecord().name);
        sync = component.getSyncController();
        sync.addStateChangeListener((from, to) -> states.add(to));
        assertTrue(sync.addShipRecord(signIn.getRecord()));
        runSync();
        // queryShips(null, null) returns the whole sell list, here the two sheet rows.
        assertEquals(2, sync.queryShips(null, null).size());
        assertEquals(new HashSet<>(Arrays.asList(5002, 5003)), find("Borealis Tern").getPledgeIds());
    }

    /** A sync that ends well saves the merged list (SYNC, IDLE, SAVING, IDLE). */
    private void runSync() {
        states.clear();
        assertTrue(sync.startSync());
        // The wait needs both IDLE and four recorded states, so the IDLE that follows SYNC is not
        // mistaken for the end; the limit is 20000 ms.
        assertTrue(AppHost.idleUntil(() -> sync.getSyncState() == SyncController.SyncState.IDLE && states.size() == 4, 20000));
        assertEquals(Arrays.asList(SyncController.SyncState.SYNC, SyncController.SyncState.IDLE,
                SyncController.SyncState.SAVING, SyncController.SyncState.IDLE), states);
    }

    /**
     * Returns the first list item whose base item has the given name, or fails the test if there
     * is none.
     */
    private SellItem find(String name) {
        for (SellItem item : sync.queryShips(null, null)) {
            if (name.equals(item.getBaseItem().getName())) {
                return item;
            }
        }
        throw new AssertionError(name + " not in the sell list");
    }
}
