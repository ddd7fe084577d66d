package app.remote.source;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.cache.index.ItemIndex2;
import app.cache.loader.ResultListener;
import app.cache.store.ShipDataStore;
import app.loader.AppConfig;
import app.loader.RemoteLoaders;
import app.model.ItemSource;
import app.model.SellItem;
import app.model.SellItemList;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.Logger;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.galnevik.jpgexplore.data.BitmapLoaderImpl;
import org.galnevik.jpgexplore.data.OAuth2TokenStore;
import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** The sell list's sheet sync: OAuth token from the sign-in code, read of <account>!shipsEx, write-back of a new row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShipsSheetSyncTest {
    private final Logger logger = new AndroidLogger();

    @Test
    public void newSellItemIsWrittenToTheSheetWithATokenAndRefusedWithout() throws Exception {
        StandInServer server = StandInServer.start();
        BitmapLoaderImpl shipLoader = new BitmapLoaderImpl(logger);
        RemoteLoaders loaders = new RemoteLoaders(logger, true, new AppConfig(request -> { }));
        try {
            ShipDataStore ships = ProfilesLoaderTest.loadShips(logger, shipLoader);
            ItemIndex2 local = new ItemIndex2(logger);
            TradeItem.TradeItemBuilder hangarItem = new TradeItem.TradeItemBuilder(ItemSource.HANGAR, "Demo Pilot");
            hangarItem.setName("Cinder Ember");
            hangarItem.setType(ShipRole.SHIP);
            hangarItem.setInsurance(-1);
            hangarItem.setSellPrice(33);
            hangarItem.setQuantity(1);
            hangarItem.setIds(Collections.singleton(5010));
            local.add(new SellItem.SellItemBuilder(hangarItem.build(), local.allocateId(), true).build());

            OAuth2TokenStore signedOut = new OAuth2TokenStore(RuntimeEnvironment.getApplication(), logger, "client", "secret");
            assertEquals(12, sync(loaders, "no-token", signedOut, local, ships));

            OAuth2TokenStore signedIn = new OAuth2TokenStore(RuntimeEnvironment.getApplication(), logger, "client", "secret");
            signedIn.setAuthCode("server-auth-code");
            SellItemList synced = (SellItemList) sync(loaders, "signed-in", signedIn, local, ships);
            assertEquals(3, synced.getItems().size());

            List<List<Object>> rows = server.sheetValues("market", "Demo Pilot!shipsEx");
            assertEquals(3, rows.size());
            assertEquals("Cinder Ember", rows.get(2).get(0));
            assertEquals("LTI", rows.get(2).get(3));
            assertEquals(new BigDecimal(5010), rows.get(2).get(9));
        } finally {
            loaders.close();
            shipLoader.close();
            server.stop();
        }
    }

    /** Completes with the SellItemList or the failure status; key is the sync's cache key. */
    private static Object sync(RemoteLoaders loaders, String key, AccessTokenSource token, ItemIndex2 local,
            ShipDataStore ships) {
        CompletableFuture<Object> result = new CompletableFuture<>();
        loaders.fetchItems(key, "Demo Pilot", token, TradeItem::getIds, local, ships.getIndex(),
                new ResultListener<String, SellItemList>() {
                    @Override public void onSuccess(String k, SellItemList value) { result.complete(value); }
                    @Override public void onFailure(String k, int status) { result.complete(status); }
                });
        return result.orTimeout(20, TimeUnit.SECONDS).join();
    }
}
