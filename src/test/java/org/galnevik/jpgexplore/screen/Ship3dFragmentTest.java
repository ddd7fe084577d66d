package org.galnevik.jpgexplore.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import java.io.File;

import org.galnevik.jpgexplore.AppHost;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.gl.SceneRenderer;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.ui.ShipSurfaceView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

/** The 3D ship view as the app reaches it: models downloaded into the models cache and decoded by the JNI library. */
@RunWith(RobolectricTestRunner.class)
public class Ship3dFragmentTest {
    private static final int HERON = 103; // res/xml/starship42_models: /models/aurelian-heron/hull.ctm

    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Reads the camera through the surface view's own saveState into a fresh Bundle, so the test
     * sees the same "distance" key that a recreate restores.
     */
    private static Bundle cameraState(AppHost host) {
        Bundle state = new Bundle();
        ((ShipSurfaceView) host.activity().findViewById(R.id.ship_3d_view)).saveState(state);
        return state;
    }

    @Test
    public void modelSourceDialogOpensLoaded3dView() throws Exception {
        AppHost host = AppHost.launch();
        AppNavigator.openShipPreview(host.activity(), HERON);
        host.idle();
        host.activity().findViewById(R.id.ship_preview_image).performClick();
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, dialog.getListView().getCount()); // Heron has a model on the model host only
        shadowOf(dialog).clickOnItem(0);
        host.idle();
        assertTrue(host.top() instanceof Ship3dFragment);

        View seekBar = host.activity().findViewById(R.id.ship_3d_light);
        assertTrue(host.waitFor(() -> seekBar.getVisibility() == View.VISIBLE, 10000));
        assertFalse(host.texts().contains(host.activity().getString(R.string.loading_status)));
        // The cached path is the files directory, then "shipModels", then the model's path on the
        // server, as given in the HERON comment.
        assertTrue(new File(host.activity().getFilesDir(), "shipModels/models/aurelian-heron/hull.ctm").isFile());

        // GLSurfaceView's thread draws nothing under Robolectric: drive the renderer as it would (the view keeps it private)
        SceneRenderer renderer = ReflectionHelpers.getField(host.activity().findViewById(R.id.ship_3d_view), "renderer");
        // Calls the renderer in the order a GL thread would: surface created, then sized to 480 x
        // 800, then a single frame. The null GL arguments are passed straight through.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
        // The expected mesh size is the length of the vector (6, 3, 20): sqrt(36 + 9 + 400) =
        // sqrt(445), about 21.095. The default camera distance is three times that, about 63.29.
        float radius = (float) Math.sqrt(6 * 6 + 3 * 3 + 20 * 20);
        assertEquals(radius, renderer.getMeshSize(), 1e-4);
        assertEquals(3 * radius, cameraState(host).getFloat("distance"), 1e-3);

        // the zoom survives a recreate although the mesh (and its scale) arrives after the restore
        renderer.zoom(-20);
        host.controller.recreate();
        assertTrue(host.waitFor(() -> host.activity().findViewById(R.id.ship_3d_light).getVisibility() == View.VISIBLE, 10000));
        assertEquals(3 * radius - 20, cameraState(host).getFloat("distance"), 1e-3);
    }
}
