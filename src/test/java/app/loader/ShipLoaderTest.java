package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.cache.loader.ResultListener;

import java.io.File;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShipLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A model not yet downloaded reports its remote size; a stored one its local size, negated. */
    @Test
    public void modelLengthIsRemoteSizeOrNegatedLocalSize() throws Exception {
        StandInServer server = StandInServer.start();
        ShipLoader loader = new ShipLoader(new AndroidLogger(), null, null);
        try {
            loader.setCacheDir(tmp.getRoot());
            URL url = new ApiUrlBuilder(new AndroidLogger()).withPath("/models/dart.ctm").build();
            long size = new File("stubs/data/models/dart.ctm").length();
            assertEquals(Long.valueOf(size), fetchLength(loader, url));

            File stored = new File(tmp.getRoot(), "/other/dart.ctm");
            assertTrue(stored.getParentFile().mkdirs());
            java.nio.file.Files.write(stored.toPath(), new byte[12]);
            URL other = new ApiUrlBuilder(new AndroidLogger()).withPath("/other/dart.ctm").build();
            assertEquals(Long.valueOf(-12), fetchLength(loader, other));
        } finally {
            loader.close();
            server.stop();
        }
    }

    private static Long fetchLength(ShipLoader loader, URL url) throws Exception {
        CompletableFuture<Long> result = new CompletableFuture<>();
        loader.fetchLength(url, new ResultListener<URL, Long>() {
            @Override
            public void onSuccess(URL key, Long value) {
                result.complete(value);
            }

            @Override
            public void onFailure(URL key, int status) {
                result.completeExceptionally(new AssertionError("status " + status));
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }
}
