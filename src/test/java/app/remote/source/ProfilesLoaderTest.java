package app.remote.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.cache.loader.ResultListener;
import app.cache.store.ShipDataStore;
import app.loader.AppConfig;
import app.loader.RemoteLoaders;
import app.model.Inventory;
import app.model.SellerCollection;
import app.model.ShipRole;
import app.model.TradeItem;
import app.search.UpgradeListLoader;
import app.search.UpgradeSource;
import app.util.Logger;
import app.util.TaskScheduler;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.galnevik.jpgexplore.data.BitmapLoaderImpl;
import org.galnevik.jpgexplore.model.ShipModel;
import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** The market's sellers (profiles, lots) and the maker's upgrades, fetched as PageLoader fetches them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfilesLoaderTest {
    static final TaskScheduler DIRECT = new TaskScheduler() {
        @Override public void submit(Runnable task) { task.run(); }
        @Override public void submitWithPriority(Runnable task, int priority) { task.run(); }
        @Override public void clear() { }
    };

    private final Logger logger = new AndroidLogger();
    private StandInServer server;
    private BitmapLoaderImpl shipLoader;
    private RemoteLoaders loaders;

    /** The ship matrix loaded from the server, as the sheets' ship names and ids are resolved against it. */
    static ShipDataStore loadShips(Logger logger, BitmapLoaderImpl shipLoader) throws InterruptedException {
        ShipDataStore ships = new ShipDataStore(logger, DIRECT, ShipModel.factory, shipLoader);
        ships.startLoad();
        for (int i = 0; i < 500 && !ships.isLoaded(); i++) Thread.sleep(20);
        assertTrue(ships.isLoaded());
        return ships;
    }

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        shipLoader = new BitmapLoaderImpl(logger);
        loaders = new RemoteLoaders(logger, true, new AppConfig(request -> { }));
    }

    @After
    public void stop() {
        loaders.close();
        shipLoader.close();
        server.stop();
    }

    /** Completes with the SellerCollection or the failure status; the maker's upgrades come with seller "RSI". */
    private Object fetch(String key, String... sellers) throws InterruptedException {
        Set<String> names = new LinkedHashSet<>(Arrays.asList(sellers));
        Map<String, UpgradeSource> extras = names.contains("RSI") ? Collections.singletonMap("RSI",
                new UpgradeListLoader.Builder(logger, loadShips(logger, shipLoader), new AppConfig(request -> { }),
                        "YOUR_SHEET_ID").createSource()) : null;
        CompletableFuture<Object> result = new CompletableFuture<>();
        loaders.fetchSellers(key, names, extras, new ResultListener<String, SellerCollection>() {
            @Override public void onSuccess(String k, SellerCollection value) { result.complete(value); }
            @Override public void onFailure(String k, int status) { result.complete(status); }
        });
        return result.orTimeout(20, TimeUnit.SECONDS).join();
    }

    @Test
    public void sellersProfilesLotsAndMakerUpgradesAreRead() throws Exception {
        SellerCollection market = (SellerCollection) fetch("market", "Star Trader", "Nova Market", "Orbit Deals", "RSI");
        Map<String, Inventory> sellers = market.getSellers();
        assertEquals(4, sellers.size());

        Inventory trader = sellers.get("Star Trader");
        assertEquals("DE", trader.getProfile().getCountry());
        assertEquals(server.baseUrl() + "/media/avatars/star-trader.png", trader.getProfile().getAvatarUrl().toString());
        assertEquals("Website", trader.getProfile().getContacts().get(0).name);
        assertEquals(4, trader.getItems().size());
        TradeItem sparrow = trader.getItems().iterator().next();
        assertEquals(-1, sparrow.getInsurance());
        assertEquals(48.0, sparrow.getSellPrice(), 0);
        // The sold-out lot (quantity 0) is left out.
        assertEquals(2, sellers.get("Orbit Deals").getItems().size());

        Collection<TradeItem> official = sellers.get("RSI").getItems();
        assertEquals(8, official.size());
        TradeItem first = official.iterator().next();
        assertEquals(ShipRole.CCU, first.getType());
        assertEquals("Aurelian Sparrow", first.getUpgradeFrom());
        assertEquals("Aurelian Sparrow Scout", first.getName());
        assertEquals(15.0, first.getSellPrice(), 0);
    }

    @Test
    public void aSellerWithoutASheetFailsTheFetchWithStatus11() throws Exception {
        assertEquals(11, fetch("market", "Star Trader", "Nobody"));
    }
}
