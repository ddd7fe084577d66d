/*
 * Drives the launched app through AppHost under Robolectric and checks what its screens show after
 * taps, BACK presses and delivered intents. One server is started before all tests of the class
 * and stopped after them. Each test launches its own host, and end() tears it down and resets the
 * process-wide night mode. click() and back() both finish with host.idle(), so the assertions
 * after them see the screen once queued work has run. Steps that load or save poll host.waitFor
 * with a timeout instead of asserting at once.
 */
package org.galnevik.jpgexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.galnevik.jpgexplore.buylist.BuyListFragment2;
import org.galnevik.jpgexplore.buylist.HangarListFragment;
import org.galnevik.jpgexplore.buylist.ImportDataFragment;
import org.galnevik.jpgexplore.buylist.SellerListFragment;
import org.galnevik.jpgexplore.screen.BasicShipInfoFragment;
import org.galnevik.jpgexplore.screen.SettingsFragment;
import org.galnevik.jpgexplore.screen.ShipListFragment;
import org.galnevik.jpgexplore.screen.StartFragment;
import org.galnevik.jpgexplore.ui.HelpTipView;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** Start-up, start and settings screens, deep links and the saved browsing state, through the manifest's app. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class StartupTest {
    /**
     * A ship page link, used both as a deep link and as the link delivered while loading fails;
     * its ship shows on screen as "Borealis Tern".
     */
    private static final Uri TERN = Uri.parse("https://robertsspaceindustries.com/pledge/ships/borealis-tern/Tern");
    /**
     * Shared by every test of the class; the failure count one test sets on it is put back to zero
     * in a finally block, so later launches load normally.
     */
    private static StandInServer server;
    /**
     * Stays null when a test fails before launching, which is why end() checks it before tearing
     * down.
     */
    private AppHost host;

    @BeforeClass
    public static void s() {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void t() {
        server.stop();
    }

    /** Ends the activity and puts AppCompat's process-wide night mode back, so no later test's activity recreates it. */
    @After
    public void end() {
        if (host != null) {
            // Takes the activity through pause, stop and destroy in that order, the order a
            // started activity's lifecycle needs.
            host.controller.pause().stop().destroy();
        }
        // Restored whether or not the test changed it, so the theme test's night setting cannot
        // reach the next test's activity.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private String text(int res) {
        return host.activity().getString(res);
    }

    /** Taps a view of the top screen; only a shown view can be tapped. */
    private void click(int id) {
        // requireView throws when the top fragment has no view, so a tap on a screen not yet
        // created fails at once.
        View view = host.top().requireView().findViewById(id);
        // performClick would also fire on a hidden view; the assertion limits taps to what a user
        // could press.
        assertTrue(view.isShown());
        view.performClick();
        host.idle();
    }

    /** Presses BACK as the keyboard does: down (and, for a long press, a repeat flagged LONG_PRESS), then up. */
    private void back(boolean longPress) {
        long t = SystemClock.uptimeMillis();
        // The down and up events share the down time t, so they form one press; the repeat is
        // stamped t+600 and the up t+900.
        KeyEvent down = new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        host.activity().dispatchKeyEvent(down);
        if (longPress) {
            // Repeat count 1 with FLAG_LONG_PRESS is what makes the activity see a long press of
            // BACK rather than a short one.
            host.activity().dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, t + 600, 1, KeyEvent.FLAG_LONG_PRESS));
        }
        host.activity().dispatchKeyEvent(new KeyEvent(t, t + 900, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        host.idle();
    }

    private void back() {
        back(false);
    }

    @Test
    public void startShowsShipListAndStartScreenShortcutsOpenTheirScreens() {
        // The launch lands on the ship list; BACK then shows the start screen beneath it.
        host = AppHost.launch();
        assertTrue(host.top() instanceof ShipListFragment);
        assertTrue(host.texts().contains("Borealis Tern"));
        back();
        assertTrue(host.top() instanceof StartFragment);
        assertTrue(host.texts().contains(text(R.string.start_explore)));
        // Nothing has been saved yet, so the start screen offers no restore.
        assertFalse(host.texts().contains(text(R.string.restore_explore)));
        // buttons and screens are parallel arrays: buttons[i] must open screens[i], so both keep
        // the same order and length.
        int[] buttons = {R.id.settings_button, R.id.import_button, R.id.hangars_button, R.id.market_button, R.id.sellers_button};
        Class<?>[] screens = {SettingsFragment.class, ImportDataFragment.class, HangarListFragment.class,
                BuyListFragment2.class, SellerListFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            Class<?> screen = screens[i];
            // A screen may load data before it shows, so this polls for up to 10 seconds and names
            // the expected class in the failure message.
            assertTrue(screen.getSimpleName(), host.waitFor(() -> screen.isInstance(host.top()), 10000));
            back();
            assertTrue(host.top() instanceof StartFragment);
        }
        click(R.id.start_button);
        assertTrue(host.top() instanceof ShipListFragment);
    }

    @Test
    public void serverDownShowsRetryWhichLoadsAndReplaysTheDeferredLink() {
        // 1000 failures with status 503 cover the requests of the launch; the finally block sets
        // the count back to 0 even if the launch throws.
        server.failNext(1000, 503);
        try {
            host = AppHost.launch();
        } finally {
            server.failNext(0, 503);
        }
        assertTrue(host.top() instanceof StartFragment);
        assertTrue(host.texts().contains(text(R.string.error_status)));
        assertTrue(host.texts().contains(text(R.string.retry_explore)));
        // The failed load is reported both on the start screen and in a toast that points to the
        // cache.
        assertTrue(ShadowToast.showedToast(text(R.string.network_load_failed_try_cache)));
        // A link that arrives while the data is missing leaves the start screen on top; the retry
        // below replays it.
        host.deliver(new Intent(Intent.ACTION_VIEW, TERN));
        assertTrue(host.top() instanceof StartFragment);
        List<String> statuses = new ArrayList<>();
        // Records the status text of each start screen view as it is created, and an empty string
        // for any other fragment, so entry 0 holds what the screen showed first after the tap;
        // false leaves child fragments out.
        host.activity().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                statuses.add(f instanceof StartFragment ? ((TextView) v.findViewById(R.id.status_report)).getText().toString() : "");
            }
        }, false);
        click(R.id.start_button);
        assertTrue(host.waitFor(() -> host.top() instanceof BasicShipInfoFragment, 10000));
        // The first view created after the tap is a start screen showing the loading status,
        // before the replayed link opens the ship info.
        assertEquals(text(R.string.loading_status), statuses.get(0));
        assertTrue(host.texts().contains("Borealis Tern"));
        back();
        // BACK from the replayed ship info reaches the ship list, so the link was opened over the
        // list.
        assertTrue(host.top() instanceof ShipListFragment);
    }

    @Test
    public void deepLinksOpenShipInfoAndFilteredList() {
        host = AppHost.launch();
        // CATEGORY_BROWSABLE is what a browser adds; resolving it proves the manifest routes such
        // links to MainActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, TERN).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(MainActivity.class.getName(), host.activity().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        host.deliver(link);
        assertTrue(host.top() instanceof BasicShipInfoFragment);
        assertTrue(host.texts().contains("Borealis Tern"));
        // A list link with a maker filter in its query: the filtered list shows Cinder Lance and
        // leaves out the Tern.
        host.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("https://robertsspaceindustries.com/pledge/ships?manufacturer_id[]=3")));
        assertTrue(host.top() instanceof ShipListFragment);
        assertTrue(host.texts().contains("Cinder Lance"));
        assertFalse(host.texts().contains("Borealis Tern"));
    }

    @Test
    public void longPressBackSavesAndRestoreBringsTheScreensBack() {
        host = AppHost.launch();
        host.deliver(new Intent(Intent.ACTION_VIEW, TERN));
        // A long BACK press saves the browsing state instead of leaving the screen, as the toast
        // and the ship info still on top show.
        back(true);
        assertTrue(host.waitFor(() -> ShadowToast.showedToast(text(R.string.browsing_saved)), 5000));
        assertTrue(host.top() instanceof BasicShipInfoFragment);
        // Two plain BACK presses go from ship info through the list to the start screen, which now
        // offers restore.
        back();
        back();
        assertTrue(host.top() instanceof StartFragment);
        assertTrue(host.texts().contains(text(R.string.restore_explore)));
        click(R.id.restore_button);
        // Restore rebuilds the saved screens: ship info on top and the ship list under it, as the
        // last BACK shows.
        assertTrue(host.waitFor(() -> host.top() instanceof BasicShipInfoFragment, 5000));
        assertTrue(host.texts().contains("Borealis Tern"));
        back();
        assertTrue(host.top() instanceof ShipListFragment);
    }

    @Test
    public void settingsThemeIsStoredAndAppliedAfterApply() throws Exception {
        host = AppHost.launch();
        // Must run before the theme is applied; otherwise activities left by earlier test classes
        // would be recreated too.
        forgetOtherActivities();
        back();
        click(R.id.settings_button);
        ((Spinner) host.top().requireView().findViewById(R.id.setting_ui_theme)).setSelection(1);
        host.idle();
        MainActivity before = host.activity();
        click(R.id.apply_settings);
        // Applying the theme recreates the activity, so a new MainActivity is expected, with the
        // settings screen restored on it.
        assertNotSame(before, host.activity());
        assertTrue(host.top() instanceof SettingsFragment);
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                host.activity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals("NIGHT", host.activity().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("uiTheme", null));
        back();
        assertTrue(host.top() instanceof StartFragment);
        // The ship list's rows keep their light status colours at night, so their texts must stay dark.
        click(R.id.start_button);
        TextView name = host.activity().findViewById(R.id.ship_name);
        // A luminance below 0.5 means the row's text colour is dark.
        assertTrue(Color.luminance(name.getCurrentTextColor()) < 0.5f);
    }

    @Test
    public void helpTipShowsAtTheBottomAndItsIconHidesIt() {
        host = AppHost.launch();
        // The tip does not show on every visit, so the ship list is reopened up to 200 times; if
        // it never shows, tip() stays null and the next line fails.
        for (int i = 0; i < 200 && tip() == null; i++) {
            back();
            click(R.id.start_button);
        }
        HelpTipView tip = tip();
        assertTrue(tip.isShown());
        TextView tipText = tip.findViewById(R.id.help_tip_text);
        assertTrue(tipText.getText().length() > 0);
        // A tap on the tip's text leaves the tip shown; the icon below is what hides it.
        tipText.performClick();
        assertTrue(tip.isShown());
        tip.findViewById(R.id.help_tip_icon).performClick();
        assertFalse(tip.isShown());
    }

    /**
     * AppCompat recreates every activity it knows of when the night mode changes, also those that earlier test
     * classes left running (a device runs this app's one MainActivity); they are forgotten here.
     */
    private void forgetOtherActivities() throws Exception {
        // Reads AppCompat's private static collection of activity delegates by reflection;
        // getDeclaredField throws NoSuchFieldException if no field has that name.
        Field field = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        field.setAccessible(true);
        Collection<WeakReference<AppCompatDelegate>> delegates = (Collection<WeakReference<AppCompatDelegate>>) field.get(null);
        AppCompatDelegate own = host.activity().getDelegate();
        // Keeps this activity's delegate alone; references whose delegate has been collected
        // return null and are dropped too.
        delegates.removeIf(delegate -> delegate.get() != own);
    }

    /** The tip at the bottom of the top screen (the last view of its root), or null. */
    private HelpTipView tip() {
        ViewGroup root = (ViewGroup) host.top().requireView();
        // Takes the tip to be the root's last child; for a root with no children the index is -1,
        // getChildAt returns null and so does tip().
        View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof HelpTipView ? (HelpTipView) last : null;
    }
}
