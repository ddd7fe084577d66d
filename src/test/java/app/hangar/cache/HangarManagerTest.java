package app.hangar.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.json.JsonObject;
import app.model.LoadPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.galnevik.jpgexplore.AppHost;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** Imported hangars as AppComponentImpl joins HangarManager, FileHangarStore and FcmMessageSender. */
@RunWith(RobolectricTestRunner.class)
public class HangarManagerTest {
    // The last upgrade leads to the ship it starts from (an item built with the upgrade flag), which a rename must keep.
    private static final String HANGAR = "["
            + "{\"type\":\"ship\",\"from\":\"Aurelian Sparrow\",\"name\":\"Aurelian Sparrow\",\"insurance\":\"LTI\","
            + "\"value\":\"$40 USD\",\"id\":[7001]},"
            + "{\"type\":\"ccu\",\"from\":\"Aurelian Heron\",\"to\":\"Borealis Tern\",\"value\":\"$55 USD\",\"id\":[7002]},"
            + "{\"type\":\"ccu\",\"from\":\"Borealis Tern\",\"to\":\"Borealis Tern\",\"value\":\"$5 USD\",\"id\":[7003]}]";

    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    // HangarManager holds its callbacks weakly: the test keeps them.
    private final List<String> results = new ArrayList<>();
    private final HangarApi.FileMoveCallback moved = (ok, from, to) -> results.add("moved " + ok + " " + from + " " + to);
    private final HangarApi.CleanupCallback cleaned = (ok, names) -> results.add("cleaned " + ok + " " + names);
    private final HangarApi.ConvertCallback sent = (ok, from, to) -> results.add("sent " + ok + " " + from + " " + to);

    @BeforeClass
    public static void startServer() {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void hangarIsSavedListedRenamedAndDeleted() {
        AppComponent first = AppComponentImpl.get(app);
        loadShips(first);
        assertEquals(HangarApi.ImportResult.COMPLETE, first.getHangarApi().importHangar(new String[] {HANGAR}, "Main", false));
        first.getHangarApi().setShipFlag("Main", true);
        File main = new File(app.getFilesDir(), "hangar/Main.hangar");
        assertEquals(main, first.getHangarApi().getHangarFile("Main"));
        waitForFile(main);

        // A new process lists the hangar from its file once the catalogue has loaded.
        ((AppComponentImpl) first).close();
        AppComponent component = new AppComponentImpl(app);
        loadShips(component);
        HangarApi hangars = component.getHangarApi();
        assertEquals(Collections.singleton("Main"), hangars.getHangarNames());
        assertEquals(3, component.getDefaultHangarStore().getIndex().itemsFor("Main").size());

        hangars.moveHangarFile("Main", "Alt", moved);
        assertTrue(waitFor(() -> results.size() == 1 && !main.exists()));
        assertEquals("moved true Main Alt", results.get(0));
        assertEquals(Collections.singleton("Alt"), hangars.getHangarNames());
        assertEquals(Collections.singleton("Alt"), hangars.getSecondaryShips());
        assertEquals(3, component.getDefaultHangarStore().getIndex().itemsFor("Alt").size());
        File alt = new File(app.getFilesDir(), "hangar/Alt.hangar");
        assertTrue(alt.exists());

        hangars.cleanupFiles(Collections.singletonList("Alt"), cleaned);
        assertTrue(waitFor(() -> results.size() == 2));
        assertEquals("cleaned true [Alt]", results.get(1));
        assertTrue(hangars.getHangarNames().isEmpty());
        assertTrue(hangars.getSecondaryShips().isEmpty());
        assertFalse(alt.exists());
    }

    /** "Send hangar" for two hangars to one receiver: both reach the stand-in FCM under the receiver's topic. */
    @Test
    public void severalHangarsAreSentToOneReceiver() {
        AppComponent component = AppComponentImpl.get(app);
        loadShips(component);
        HangarApi hangars = component.getHangarApi();
        for (String name : Arrays.asList("Alpha", "Beta")) {
            assertEquals(HangarApi.ImportResult.COMPLETE, hangars.importHangar(new String[] {HANGAR}, name, false));
            assertTrue(hangars.convertHangar(name, "secret1234", sent));
        }
        assertTrue(waitFor(() -> results.size() == 2));
        assertEquals(new HashSet<>(Arrays.asList("sent true Alpha secret1234", "sent true Beta secret1234")),
                new HashSet<>(results));

        List<String> bodies = server.fcmMessages();
        assertEquals(2, bodies.size());
        HashSet<String> handles = new HashSet<>();
        for (String body : bodies) {
            JsonObject request = new JsonObject(body);
            assertEquals("/topics/import_secret1234", request.getString("to"));
            JsonObject data = request.getObject("data");
            assertEquals("import_hangar", data.getString("type"));
            assertEquals(3, data.getArray("items").length());
            assertEquals("Aurelian Sparrow", data.getArray("items").getObject(0).getString("name"));
            handles.add(data.getString("rsi_handle"));
        }
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), handles);
    }

    private static void loadShips(AppComponent component) {
        List<LoadPolicy> seen = new ArrayList<>();
        ShipQuery query = component.getShipQuery();
        query.setVisitor(new ShipQuery.ShipVisitor() {
            @Override public void onShip(LoadPolicy policy) { seen.add(policy); }
            @Override public void onShipAt(LoadPolicy policy, int position) { }
        });
        query.isLoaded();
        assertTrue(waitFor(() -> seen.contains(LoadPolicy.FINAL)));
    }

    /** Waits until the background write of the file has ended (its length no longer grows). */
    private static void waitForFile(File file) {
        long[] last = {-1};
        assertTrue(waitFor(() -> {
            long length = file.length();
            boolean done = length > 0 && length == last[0];
            last[0] = length;
            return done;
        }));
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
