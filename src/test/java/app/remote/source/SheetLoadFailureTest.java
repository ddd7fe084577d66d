/*
 * Starts RemoteLoaders against a fresh StandInServer for each test, triggers one Sheets load set
 * up to fail, and checks the status number the loader reports. Each test passes the listener from
 * failure(), which completes the shared result future with the status on onFailure or with an
 * AssertionError on onSuccess. status() then waits on that future, so a success, a missing
 * callback or a wrong number each fail the test.
 */
package app.remote.source;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.cache.index.ItemIndex2;
import app.cache.index.NameIndex;
import app.cache.loader.ResultListener;
import app.loader.AppConfig;
import app.loader.RemoteLoaders;
import app.model.TradeItem;
import app.util.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.galnevik.jpgexplore.data.OAuth2TokenStore;
import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/**
 * The Sheets loaders' failure statuses, as PageLoader and SellerItemsManager start them through RemoteLoaders on the
 * stand-in server (their reads: OfflineCacheTest, MarketTest, SellListSyncTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SheetLoadFailureTest {
    private final Logger logger = new AndroidLogger();
    private final CompletableFuture<Integer> result = new CompletableFuture<>();
    private StandInServer server;
    private RemoteLoaders loaders;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        loaders = new RemoteLoaders(logger, true, new AppConfig(request -> { }));
    }

    @After
    public void stop() {
        // The loaders close before the server stops, the reverse of the order start() set them up
        // in.
        loaders.close();
        server.stop();
    }

    @Test
    public void emptySellerIndexFailsWithStatus10() {
        // Fills the index_Sellers sheet of the market spreadsheet with 49 rows of two empty cells
        // each, the empty seller index the test name refers to.
        server.putSheetValues("market", "index_Sellers", Collections.nCopies(49, Arrays.<Object>asList("", "")));
        loaders.fetchStringMap("market", failure());
        assertEquals(10, status());
    }

    @Test
    public void sellerWithoutASheetFailsTheMarketWithStatus11() {
        // The LinkedHashSet keeps the two sellers in the given order; per the test name, one of
        // them has no sheet, and that fails the whole market load.
        loaders.fetchSellers("market", new LinkedHashSet<>(Arrays.asList("Star Trader", "Nobody")), null, failure());
        assertEquals(11, status());
    }

    @Test
    public void sellListSyncWithoutAnAccessTokenFailsWithStatus12() {
        OAuth2TokenStore signedOut = new OAuth2TokenStore(RuntimeEnvironment.getApplication(), logger, "client", "secret");
        loaders.fetchItems("no-token", "Demo Pilot", signedOut, TradeItem::getIds, new ItemIndex2(logger), new NameIndex(),
                failure());
        assertEquals(12, status());
    }

    /** A listener that completes the result with the failure status, or fails the test on success. */
    private <V> ResultListener<String, V> failure() {
        return new ResultListener<String, V>() {
            @Override public void onSuccess(String key, V value) { result.completeExceptionally(new AssertionError(value)); }
            @Override public void onFailure(String key, int status) { result.complete(status); }
        };
    }

    private int status() {
        // orTimeout bounds the wait at 20 seconds; join then throws a CompletionException wrapping
        // the TimeoutException or the AssertionError from onSuccess, so the test fails instead of
        // hanging.
        return result.orTimeout(20, TimeUnit.SECONDS).join();
    }
}
