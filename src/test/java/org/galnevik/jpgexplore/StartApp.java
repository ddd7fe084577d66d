package org.galnevik.jpgexplore;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StandInServer;

/**
 * The start command (README): starts the stand-in server, launches the app through its launcher intent under
 * Robolectric, lets it load, prints the texts on screen and saves target/screen.png.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.launch();
        System.out.println("Screen: " + host.top().getClass().getSimpleName());
        for (String text : host.texts()) {
            System.out.println("  " + text);
        }
        File png = new File("target/screen.png");
        host.screenshot(png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
