package app.hangar.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

/**
 * Imported hangars as AppComponentImpl joins HangarManager and FileHangarStore: the file read back by a new process
 * and renamed with all its items (listing, rename, delete, send from the screens: HangarJobsTest).
 */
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

    @BeforeClass
    public static void startServer() {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void hangarFileIsListedByANewProcessAndRenamedWithItsItems() {
        AppComponent first = AppComponentImpl.get(app);
        Catalogue.load(first);
        assertEquals(HangarApi.ImportResult.COMPLETE, first.getHangarApi().importHangar(new String[] {HANGAR}, "Main", false));
        first.getHangarApi().setShipFlag("Main", true);
        File main = new File(app.getFilesDir(), "hangar/Main.hangar");
        assertEquals(main, first.getHangarApi().getHangarFile("Main"));
        assertTrue(AppHost.idleUntilWritten(main, 20000));

        // A new process lists the hangar from its file once the catalogue has loaded.
        ((AppComponentImpl) first).close();
        AppComponent component = new AppComponentImpl(app);
        Catalogue.load(component);
        HangarApi hangars = component.getHangarApi();
        assertEquals(Collections.singleton("Main"), hangars.getHangarNames());
        assertEquals(3, component.getDefaultHangarStore().getIndex().itemsFor("Main").size());

        hangars.moveHangarFile("Main", "Alt", moved);
        assertTrue(AppHost.idleUntil(() -> results.size() == 1 && !main.exists(), 20000));
        assertEquals("moved true Main Alt", results.get(0));
        assertEquals(Collections.singleton("Alt"), hangars.getHangarNames());
        assertEquals(Collections.singleton("Alt"), hangars.getSecondaryShips());
        assertEquals(3, component.getDefaultHangarStore().getIndex().itemsFor("Alt").size());
        // the whole-index list that the hangar item queries read keeps the renamed items too
        assertEquals(3, component.getDefaultHangarStore().getIndex().allItems().size());
        assertTrue(new File(app.getFilesDir(), "hangar/Alt.hangar").exists());
    }
}
