package org.galnevik.jpgexplore;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandInServer;

/**
 * The app's host under Robolectric, for the tests and the start command: MainActivity started by its launcher
 * intent, the looper run while background loads finish, and the intents the app starts delivered back to the
 * singleTop MainActivity (onNewIntent) as Android does. Intents for other apps are kept in {@link #external}.
 * The stand-in server must run (StandInServer.start()) before Robolectric creates the application.
 */
public final class AppHost {
    public static final String ACTION_PREFIX = "org.galnevik.jpgexplore.intent.";

    public final ActivityController<MainActivity> controller;
    public final List<Intent> external = new ArrayList<>();

    private AppHost(ActivityController<MainActivity> controller) {
        this.controller = controller;
    }

    /** Starts MainActivity through the launcher intent and waits until the ship list or start screen shows. */
    public static AppHost launch() {
        // The device offers OpenGL ES 2, as the 3D view requires (Robolectric reports none by default).
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Application.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppHost host = new AppHost(Robolectric.buildActivity(MainActivity.class, launcher).setup());
        host.waitFor(() -> host.top() != null && !(host.top() instanceof org.galnevik.jpgexplore.screen.StartFragment
                && host.texts().contains(host.activity().getString(R.string.loading_status))), 20000);
        return host;
    }

    public MainActivity activity() {
        return controller.get();
    }

    public Fragment top() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.root_layout);
    }

    /** Delivers an intent to the running MainActivity, as a tap on a link or a started action does. */
    public void deliver(Intent intent) {
        controller.newIntent(intent);
        idle();
    }

    /** Runs the main looper and hands the app's own started intents to MainActivity; others go to external. */
    public void idle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                return;
            }
            String action = next.getAction();
            if (action != null && action.startsWith(ACTION_PREFIX)
                    || next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                controller.newIntent(next);
            } else {
                external.add(next);
            }
        }
    }

    /** Idles until the condition holds (background threads deliver through the main looper); false on timeout. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            // The looper's clock follows the time that passed, so delayed posts run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper until the condition holds, with no activity (the data-layer tests); false on timeout. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; ) {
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

    /** Runs the main looper until a file written in the background has stopped growing; false on timeout. */
    public static boolean idleUntilWritten(File file, long timeoutMs) {
        long[] last = {-1};
        return idleUntil(() -> {
            long length = file.length();
            boolean done = length > 0 && length == last[0];
            last[0] = length;
            return done;
        }, timeoutMs);
    }

    /** Texts of the TextViews (buttons included) that are shown, in view order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the window into a PNG (real pixels in Robolectric's NATIVE graphics mode). */
    public void screenshot(File png) throws IOException {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts the stand-in server for a test class; call from @BeforeClass, before the application is created. */
    public static StandInServer startServer() {
        try {
            return StandInServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
