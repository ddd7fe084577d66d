package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import app.cache.loader.ResultListener;
import app.constants.MsrpXmlParser;
import app.constants.ShipInfoParser;
import app.model.ComponentType;
import app.model.Ship;

import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.galnevik.jpgexplore.data.BitmapLoaderImpl;
import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** The app's catalogue loader (ShipLoader as BitmapLoaderImpl) over the maker's site, here the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShipMatrixLoadTest {

    @Test
    public void matrixPricesAndPictureAreFetchedAndAFailedMatrixFetchRetried() throws Exception {
        StandInServer server = StandInServer.start();
        BitmapLoaderImpl loader = new BitmapLoaderImpl(new AndroidLogger());
        try {
            server.failNext(1, 503);
            assertEquals(3, fetchMatrix(loader).join());

            ShipInfoParser.ShipData matrix = (ShipInfoParser.ShipData) fetchMatrix(loader).join();
            assertEquals(8, matrix.ships.size());
            assertEquals(3, matrix.manufacturers.size());
            Ship sparrow = matrix.ships.get(101);
            assertEquals("Aurelian Works", sparrow.getManufacturer().getSafeName());
            assertEquals(2, sparrow.getHardpoints().getHardpointsFor(ComponentType.WEAPON).get(0).getTotalMountsQuantity());
            assertEquals(Ship.ProductionStatus.PLANNED, matrix.ships.get(302).getProdStatus());
            assertNull(matrix.ships.get(201).getSpec(12));

            CompletableFuture<Object> prices = new CompletableFuture<>();
            loader.fetchPrices(new CachingLoader.PricesCallback() {
                @Override public void onShipPricesLoaded(MsrpXmlParser.MsrpData data) { prices.complete(data); }
                @Override public void onShipPricesLoadFailed(int status) { prices.complete(status); }
            });
            MsrpXmlParser.MsrpData msrp = (MsrpXmlParser.MsrpData) prices.get(10, TimeUnit.SECONDS);
            assertEquals(40.0, msrp.msrps.get(101), 0);
            assertNull(msrp.msrps.get(301));

            CompletableFuture<Bitmap> picture = new CompletableFuture<>();
            loader.loadBitmap(sparrow.getImageUrl(), new ResultListener<URL, Bitmap>() {
                @Override public void onSuccess(URL key, Bitmap value) { picture.complete(value); }
                @Override public void onFailure(URL key, int status) { picture.completeExceptionally(new AssertionError(status)); }
            });
            assertEquals(96, picture.get(10, TimeUnit.SECONDS).getWidth());
        } finally {
            loader.close();
            server.stop();
        }
    }

    /** Completes with the ShipData, or with the failure status. */
    private static CompletableFuture<Object> fetchMatrix(ShipLoader loader) {
        CompletableFuture<Object> result = new CompletableFuture<>();
        loader.fetchMatrix(new CachingLoader.MatrixCallback() {
            @Override public void onShipMatrixLoaded(ShipInfoParser.ShipData data) { result.complete(data); }
            @Override public void onShipMatrixLoadFailed(int status) { result.complete(status); }
        });
        return result.orTimeout(10, TimeUnit.SECONDS);
    }
}
