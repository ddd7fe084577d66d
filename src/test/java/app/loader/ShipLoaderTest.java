package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.galnevik.openctm.Mesh;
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

    /** A cached model that does not decode is reported as error 4 and deleted, so the next fetch downloads it again; a missing one is error 3. */
    @Test
    public void badCachedModelIsRejectedAndDeleted() throws Exception {
        StandInServer server = StandInServer.start();
        ShipLoader loader = new ShipLoader(new AndroidLogger(), null, null);
        try {
            loader.setCacheDir(tmp.getRoot());
            URL url = new ApiUrlBuilder(new AndroidLogger()).withPath("/models/hull.ctm").build();
            File cached = new File(tmp.getRoot(), "/models/hull.ctm");
            assertTrue(cached.getParentFile().mkdirs());
            java.nio.file.Files.write(cached.toPath(), "<html>not a mesh</html>".getBytes());
            loader.clearCache(); // as the app does when ship data arrives: files on disk are adopted

            assertEquals("failed 4", fetchMesh(loader, url));
            assertFalse(cached.exists());
            assertEquals("radius 21.1", fetchMesh(loader, url));
            assertEquals(new File("stubs/data/models/hull.ctm").length(), cached.length());

            // A model the server does not have is a load failure (3), not a file error, and leaves no file.
            URL missing = new ApiUrlBuilder(new AndroidLogger()).withPath("/models/none.ctm").build();
            assertEquals("failed 3", fetchMesh(loader, missing));
            assertFalse(new File(tmp.getRoot(), "/models/none.ctm").exists());
        } finally {
            loader.close();
            server.stop();
        }
    }

    private static String fetchMesh(ShipLoader loader, URL url) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        CachingLoader.MeshCallback callback = new CachingLoader.MeshCallback() {
            @Override
            public void onMeshLoaded(Mesh mesh) {
                result.complete(String.format(java.util.Locale.ROOT, "radius %.1f", mesh.getRadius()));
                mesh.close();
            }

            @Override
            public void onLoadFailed(int statusCode) {
                result.complete("failed " + statusCode);
            }
        };
        loader.fetchMesh(url, callback);
        String value = result.get(10, TimeUnit.SECONDS);
        java.lang.ref.Reference.reachabilityFence(callback); // the loader holds it weakly
        return value;
    }
}
