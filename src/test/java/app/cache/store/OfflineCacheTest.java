/*
 * Loads the ship catalogue and the market once from the test server and waits until their files
 * exist in cacheDir. It then makes the server fail, closes the component and builds a fresh
 * AppComponentImpl over the same files, and checks that both data sets load again with equal
 * content. The server is shared by the tests through the class-level hooks and reset after each
 * test. loadShips records the LoadPolicy steps, which tell a network load from a cache load.
 */
package app.cache.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.hangar.cache.ShipQuery;
import app.model.DisplaySettings;
import app.model.LoadPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.galnevik.jpgexplore.AppConstants;
import org.galnevik.jpgexplore.AppHost;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** Ship catalogue and market as AppComponentImpl joins them: from the stand-in server, then offline from cacheDir. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {
    /**
     * Started once for the class; checkMarket also builds the expected avatar URL from its
     * baseUrl.
     */
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void serverAnswersAgain() {
        // Runs after every test, so a failure set by one test does not carry into the next.
        server.failNext(0, 0);
    }

    @Test
    public void shipsAndPricesFromServerThenFromCacheFileOffline() {
        AppComponent online = AppComponentImpl.get(app);
        // A first start with the server answering loads from the network and then reports FINAL.
        assertEquals(Arrays.asList("NETWORK", "FINAL"), loadShips(online));
        checkShips(online.getShipCollection());
        // The offline start reads this file, so the test waits up to 20000 ms for it before making
        // the server fail.
        assertTrue(AppHost.idleUntilWritten(new File(app.getCacheDir(), "ship_matrix.db"), 20000));

        // Any request would now fail: the offline start must not need the server.
        server.failNext(1000, 503);
        AppComponent offline = restartOffline();
        // Offline, the first step must be CACHE, and checkShips below then requires the same
        // content as online.
        assertEquals(Arrays.asList("CACHE", "FINAL"), loadShips(offline));
        checkShips(offline.getShipCollection());
    }

    @Test
    public void marketFromSheetsThenFromCacheFileOffline() {
        AppComponent online = AppComponentImpl.get(app);
        loadShips(online);
        HangarItemStore market = online.getHangarItemStore();
        List<String> seen = new ArrayList<>();
        // The callback records "policy code" strings such as "NETWORK 0". The load runs
        // asynchronously, so the test idles until "FINAL 0" appears.
        assertTrue(market.loadHangar(AppConstants.DEFAULT_VALUE, (policy, code) -> seen.add(policy + " " + code)));
        assertTrue(AppHost.idleUntil(() -> seen.contains("FINAL 0"), 20000));
        assertEquals(Arrays.asList("NETWORK 0", "FINAL 0"), seen);
        // Kept to compare with the item count read back from the cached market.
        int items = market.getIndex().allItems().size();
        checkMarket(market);
        assertTrue(AppHost.idleUntilWritten(new File(app.getCacheDir(), "market.db"), 20000));

        // Expired seller list: online, the market would have to be fetched again before it counts as loaded.
        online.getSelectionSet().clearMarketSellers();
        server.failNext(1000, 503);
        AppComponent offline = restartOffline();
        loadShips(offline);
        HangarItemStore cached = offline.getHangarItemStore();
        assertTrue(cached.loadHangar(AppConstants.DEFAULT_VALUE, (policy, code) -> { }));
        // isLoaded is polled because the cached load is asynchronous too.
        assertTrue(AppHost.idleUntil(cached::isLoaded, 20000));
        assertEquals(items, cached.getIndex().allItems().size());
        checkMarket(cached);
    }

    private static void checkShips(ShipCollection ships) {
        // The same assertions run online and offline, so any loss in the cached catalogue fails
        // here.
        assertEquals(8, ships.getShips().size());
        assertEquals(3, ships.getManufacturers().size());
        assertEquals("Borealis Tern", ships.getShip(201).getName());
        assertEquals(40.0, ships.getPriceAt(101), 0);
        assertEquals(135.0, ships.priceDifference(101, 201), 0);
    }

    private static void checkMarket(HangarItemStore market) {
        // Checks profile fields and the per-hangar item index; the expected avatar URL is built
        // from the server's base URL.
        assertEquals("CA", market.getHangar("Orbit Deals").getCountry());
        // The profile's =IMAGE("...") cell gives the avatar.
        assertEquals(server.baseUrl() + "/media/avatars/star-trader.png", market.getHangar("Star Trader").getAvatarUrl().toString());
        assertEquals(4, market.getIndex().itemsFor("Star Trader").size());
        assertTrue(market.isLoaded());
    }

    /** Offline mode on, then the process ends and a new one builds its component over the same files. */
    private AppComponent restartOffline() {
        // The new settings are copied from the current ones, so only the locked flag changes
        // before close ends the old component.
        AppComponent old = AppComponentImpl.get(app);
        DisplaySettings.DisplaySettingsBuilder settings = new DisplaySettings.DisplaySettingsBuilder(old.getDisplaySettings());
        settings.setLocked(true);
        old.getSlotHolder().setSettings(settings.build());
        ((AppComponentImpl) old).close();
        return new AppComponentImpl(app);
    }

    /** Starts the catalogue load as MainActivity does and returns the load steps seen until FINAL. */
    private static List<String> loadShips(AppComponent component) {
        List<String> seen = new ArrayList<>();
        ShipQuery query = component.getShipQuery();
        query.setVisitor(new ShipQuery.ShipVisitor() {
            @Override public void onShip(LoadPolicy policy) { seen.add(policy.name()); }
            @Override public void onShipAt(LoadPolicy policy, int position) { seen.add(policy + " failed"); }
        });
        // The visitor is set first so that every step of the load started by isLoaded() is
        // recorded.
        query.isLoaded();
        assertTrue(AppHost.idleUntil(() -> seen.contains("FINAL"), 20000));
        assertTrue(query.hasMore());
        return seen;
    }
}
