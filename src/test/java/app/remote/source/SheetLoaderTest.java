package app.remote.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.cache.loader.Task2;
import app.loader.AppConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** The market's seller index on the stand-in Sheets server, when its range is empty (the full read: OfflineCacheTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SheetLoaderTest {
    @Test
    public void emptySellerIndexFails() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            List<List<Object>> blank = Collections.nCopies(49, Arrays.<Object>asList("", ""));
            server.putSheetValues("market", "index_Sellers", blank);
            Task2<String, Map<String, String>> task = new SheetLoader.SheetFactory(new AndroidLogger(), true,
                    new AppConfig(request -> { })).create("market");
            assertTrue(task.execute().isEmpty());
            assertEquals(10, task.getStatus());
        } finally {
            server.stop();
        }
    }
}
