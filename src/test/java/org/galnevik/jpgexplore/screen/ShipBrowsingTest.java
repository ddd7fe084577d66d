package org.galnevik.jpgexplore.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.galnevik.jpgexplore.AppHost;
import org.galnevik.jpgexplore.MainActivity;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.buylist.BuyListFragment2;
import org.galnevik.jpgexplore.buylist.UpgradePathSettingsFragment;
import org.galnevik.jpgexplore.ui.IdObjectSpinner;
import org.galnevik.jpgexplore.ui.map.MapView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/** The ship catalogue screens driven through the running app on the stand-in server's eight ships. */
@RunWith(RobolectricTestRunner.class)
public class ShipBrowsingTest {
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
     * Looks only inside the top fragment's view, so an id that also exists on a screen further
     * back in the stack is not found there.
     */
    private static View view(AppHost host, int id) {
        return host.top().getView().findViewById(id);
    }

    private static String text(AppHost host, int id) {
        return ((TextView) view(host, id)).getText().toString();
    }

    private static String string(AppHost host, int id) {
        return host.activity().getString(id);
    }

    /** Types into the list's filter bar and lets its 100 ms pause pass. */
    private static void filter(AppHost host, String text) {
        ((EditText) view(host, R.id.list_filter)).setText(text);
        // Idles the main looper for 200 ms, twice the filter's pause, so the delayed filtering
        // runs before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        host.idle();
    }

    /**
     * Collects only the RecyclerView's attached children, that is, the rows that are laid out. The
     * name lists below therefore hold what is shown on screen, not every item in the adapter.
     */
    private static List<View> rows(AppHost host) {
        RecyclerView list = (RecyclerView) view(host, R.id.ship_recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(AppHost host) {
        List<String> names = new ArrayList<>();
        for (View row : rows(host)) {
            names.add(((TextView) row.findViewById(R.id.ship_name)).getText().toString());
        }
        return names;
    }

    /**
     * Finds a shown row by its exact name text. If the name is missing, it fails with the names
     * that are shown, which makes a wrong order or filter easy to read in the failure.
     */
    private static View row(AppHost host, String name) {
        for (View row : rows(host)) {
            if (name.equals(((TextView) row.findViewById(R.id.ship_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " not in " + names(host));
    }

    private static void tap(AppHost host, View view) {
        view.performClick();
        host.idle();
    }

    private static void back(AppHost host) {
        host.activity().onBackPressed();
        host.idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Turns each adapter item into text with String.valueOf, so the items are compared by their
     * displayed strings.
     */
    private static List<String> dialogItems(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    @Test
    public void shipListModesFilterAndReverse() {
        AppHost host = AppHost.launch();
        assertEquals(string(host, R.string.all_ships), text(host, R.id.list_header));
        filter(host, "borealis");
        assertEquals(Arrays.asList("Borealis Tern", "Borealis Albatross", "Borealis Skiff"), names(host));
        // Tapping the header reverses the current order: the three filtered Borealis ships come
        // back last to first.
        tap(host, view(host, R.id.list_header));
        assertEquals(Arrays.asList("Borealis Skiff", "Borealis Albatross", "Borealis Tern"), names(host));

        // Price tap: the list sorted by price (mode 5), filtered again.
        tap(host, row(host, "Borealis Tern").findViewById(R.id.ship_price));
        assertEquals(string(host, R.string.sorted_price), text(host, R.id.list_info));
        filter(host, "aurelian");
        assertEquals(Arrays.asList("Aurelian Sparrow", "Aurelian Sparrow Scout", "Aurelian Heron"), names(host));

        // A maker's ship-matrix link (mode 7): two manufacturers, and its search text goes into the filter bar.
        host.deliver(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://robertsspaceindustries.com/pledge/ships?manufacturer_id[]=2&manufacturer_id[]=3&search=er")));
        // The delivered link sets the filter bar text, so the same 200 ms pause has to pass before
        // the filtered rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        host.idle();
        assertEquals(string(host, R.string.filtered_ships), text(host, R.id.list_header));
        assertEquals("er", text(host, R.id.list_filter));
        // Only ships from manufacturers 2 and 3 whose names contain "er" remain, in the list's own
        // order.
        assertEquals(Arrays.asList("Borealis Tern", "Cinder Lance", "Cinder Ember"), names(host));
    }

    @Test
    public void shipInfoTapsAndPreviewWebPage() {
        AppHost host = AppHost.launch();
        tap(host, row(host, "Aurelian Heron").findViewById(R.id.ship_name));
        assertTrue(host.top() instanceof BasicShipInfoFragment);
        // The ship's picture (96 x 54 on the stand-in server) replaces the placeholder.
        ImageView image = (ImageView) view(host, R.id.ship_image);
        // Waits until the drawable is a bitmap 96 pixels wide, so the placeholder alone cannot
        // pass the check.
        assertTrue(host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96, 10000));
        assertEquals(Arrays.asList("Aurelian Works", "transport", "medium"),
                Arrays.asList(text(host, R.id.ship_manufacturer), text(host, R.id.ship_type), text(host, R.id.ship_size)));
        // Tapping the type opens a list of that type's ships; back returns to the info screen for
        // the spec tap.
        tap(host, view(host, R.id.ship_type));
        assertEquals(Arrays.asList(string(host, R.string.type_ships), "transport"), Arrays.asList(text(host, R.id.list_header), text(host, R.id.list_info)));
        back(host);
        RecyclerView specs = (RecyclerView) view(host, R.id.spec_recycler_view);
        // The first spec row is Length; tapping it opens the list sorted by that spec.
        tap(host, specs.getChildAt(0).findViewById(R.id.spec_name));
        assertEquals(Arrays.asList(string(host, R.string.sorted_ships_by), "Length"), Arrays.asList(text(host, R.id.list_header), text(host, R.id.list_info)));
        // Shortest first, scrolled to the ship the list was opened from.
        List<String> byLength = Arrays.asList("Borealis Skiff", "Cinder Ember", "Aurelian Sparrow", "Aurelian Sparrow Scout",
                "Borealis Tern", "Aurelian Heron", "Borealis Albatross", "Cinder Lance");
        List<String> shown = names(host);
        // Only the laid-out rows are compared, so the expected names are the stretch of the full
        // length order that starts at the first shown name. For example, if "Aurelian Sparrow" is
        // shown first (index 2), the next shown names must follow from index 2 onward.
        int first = byLength.indexOf(shown.get(0));
        assertEquals(byLength.subList(first, first + shown.size()), shown);
        assertTrue(shown.contains("Aurelian Heron"));
        back(host);

        tap(host, view(host, R.id.ship_more_info));
        assertTrue(host.top() instanceof ShipPreviewFragment);
        assertEquals(Arrays.asList("AWK Aurelian Heron", "In production", "Greybox", "$120.00"), Arrays.asList(text(host, R.id.ship_name),
                text(host, R.id.ship_prod_state), text(host, R.id.ship_prod_note), text(host, R.id.ship_price_large)));
        // The loaner list for the Heron holds exactly the Aurelian Sparrow.
        tap(host, view(host, R.id.loaner_ships));
        assertEquals(Arrays.asList(string(host, R.string.loaner_ships_header), "Aurelian Heron"), Arrays.asList(text(host, R.id.list_header), text(host, R.id.list_info)));
        assertEquals(Arrays.asList("Aurelian Sparrow"), names(host));
        back(host);

        // A browser and this app both take the link; the page goes to the browser only.
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        links.addDataScheme("https");
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(host.activity().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(host.activity().getPackageManager()).addIntentFilterForActivity(browser, links);
        // Registers the same link filter for the app's own MainActivity, so that two activities
        // could resolve the page link.
        shadowOf(host.activity().getPackageManager()).addIntentFilterForActivity(new ComponentName(host.activity(), MainActivity.class), links);
        tap(host, view(host, R.id.ship_rsi_page));
        // host.external holds the intents that were sent outside the app. Exactly one must go out,
        // and it must name the browser component.
        assertEquals(1, host.external.size());
        assertEquals(browser, host.external.get(0).getComponent());
        assertEquals(Uri.parse(server.baseUrl() + "/pledge/ships/aurelian-heron/Heron"), host.external.get(0).getData());
    }

    @Test
    public void modelSourcesShowLengthsCachedAndOffline() throws Exception {
        AppHost host = AppHost.launch();
        tap(host, row(host, "Aurelian Sparrow").findViewById(R.id.ship_name));
        // Tapping the image opens the preview screen, which holds the preview image used to open
        // the model source dialog.
        tap(host, view(host, R.id.ship_image));
        // The model host's file was downloaded before; the maker's copy is only on the server.
        File cached = new File(host.activity().getFilesDir(), "shipModels/models/aurelian-sparrow/dart.ctm");
        cached.getParentFile().mkdirs();
        // The cached file has to exist before the dialog is opened, so that the dialog lists it as
        // downloaded.
        Files.copy(Paths.get("stubs/data/models/dart.ctm"), cached.toPath());
        String authority = Uri.parse(server.baseUrl()).getAuthority();

        tap(host, view(host, R.id.ship_preview_image));
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        assertEquals(string(host, R.string.select_model_source), shadowOf(latestDialog()).getTitle().toString());
        List<String> sources = dialogItems(latestDialog());
        // The two items are compared as sets, so the test does not depend on their order. The
        // offline check further down shows that the bare authority entry is the cached file, and
        // that the entry with a size belongs to the copy that is only on the server.
        assertEquals(new HashSet<>(Arrays.asList(authority, authority + " (0.00 MB)")), new HashSet<>(sources));
        // Picks the bare authority entry by its index in the list that was read, whatever position
        // it has.
        shadowOf(latestDialog().getListView()).performItemClick(sources.indexOf(authority));
        host.idle();
        assertTrue(host.top() instanceof Ship3dFragment);
        back(host);

        // Offline mode lists only the downloaded model.
        ShadowDialog.reset();
        org.galnevik.jpgexplore.navigation.AppNavigator.openSettings(host.activity());
        host.idle();
        tap(host, view(host, R.id.setting_offline_mode));
        tap(host, view(host, R.id.apply_settings));
        back(host);
        tap(host, view(host, R.id.ship_preview_image));
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        assertEquals(Arrays.asList(authority), dialogItems(latestDialog()));
    }

    @Test
    public void favouritesAddedAndListed() {
        AppHost host = AppHost.launch();
        View star = row(host, "Borealis Tern").findViewById(R.id.ship_favorite);
        tap(host, star);
        assertTrue(star.isSelected());
        tap(host, row(host, "Aurelian Heron").findViewById(R.id.ship_name));
        tap(host, view(host, R.id.ship_favorite));
        assertTrue(view(host, R.id.ship_favorite).isSelected());
        view(host, R.id.ship_favorite).performLongClick();
        host.idle();
        assertEquals(string(host, R.string.favorite_ships), text(host, R.id.list_header));
        assertEquals(new HashSet<>(Arrays.asList("Borealis Tern", "Aurelian Heron")), new HashSet<>(names(host)));
        // Un-starred in the favourites list, the ship leaves the store.
        tap(host, row(host, "Borealis Tern").findViewById(R.id.ship_favorite));
        // After the un-starring, the favourites store holds only id 103, the Aurelian Heron.
        assertEquals(new HashSet<>(Arrays.asList(103)), AppComponentImpl.get(host.activity()).getSelectionSet().getFavorites());
    }

    @Test
    public void checkModePanelAndShipActions() {
        AppHost host = AppHost.launch();
        // A long press on a ship's name enters check mode with nothing checked, out of the 8
        // ships.
        row(host, "Aurelian Heron").findViewById(R.id.ship_name).performLongClick();
        host.idle();
        assertEquals("0/8", text(host, R.id.selected_count));
        // A long press on a maker's icon checks that maker's ships.
        row(host, "Borealis Tern").findViewById(R.id.manufacturer_icon).performLongClick();
        host.idle();
        // The long press on Borealis Tern's maker icon checks that maker's three ships, whose
        // prices add up to $550.00.
        assertEquals(Arrays.asList("3/8", "$550.00"), Arrays.asList(text(host, R.id.selected_count), text(host, R.id.selected_total)));
        // A long press on "select all" checks all 8 ships, and a tap on it clears them again.
        view(host, R.id.selected_all).performLongClick();
        host.idle();
        assertEquals("8/8", text(host, R.id.selected_count));
        tap(host, view(host, R.id.selected_all));
        assertEquals("0/8", text(host, R.id.selected_count));
        ((CheckBox) row(host, "Aurelian Sparrow").findViewById(R.id.ship_selected)).performClick();
        ((CheckBox) row(host, "Borealis Tern").findViewById(R.id.ship_selected)).performClick();
        host.idle();
        // Checking the Aurelian Sparrow and the Borealis Tern gives 2 ships, whose prices add up
        // to $215.00.
        assertEquals(Arrays.asList("2/8", "$215.00"), Arrays.asList(text(host, R.id.selected_count), text(host, R.id.selected_total)));

        // Maps each item of the 8-item action dialog, by position, to the screen it must open.
        List<Class<?>> screens = Arrays.asList(SpecCompareFragment.class, ShipListFragment.class, BuyListFragment2.class,
                BuyListFragment2.class, BuyListFragment2.class, UpgradePathSettingsFragment.class,
                UpgradePathSettingsFragment.class, UpgradePathSettingsFragment.class);
        for (int action = 0; action < screens.size(); action++) {
            tap(host, view(host, R.id.selected_process));
            assertEquals(8, latestDialog().getListView().getAdapter().getCount());
            // The screen in front of the action is kept, so that the wait below needs a new top
            // fragment and not just one of the expected class.
            Fragment list = host.top();
            shadowOf(latestDialog().getListView()).performItemClick(action);
            Class<?> screen = screens.get(action);
            assertTrue("action " + action, host.waitFor(() -> host.top() != list && screen.isInstance(host.top()), 15000));
            back(host);
            // Going back must keep the same two checked ships after every action.
            assertEquals("2/8", text(host, R.id.selected_count));
        }
        tap(host, view(host, R.id.stop_selection));
        // Stopping the selection hides the row checkboxes.
        assertEquals(View.GONE, row(host, "Aurelian Sparrow").findViewById(R.id.ship_selected).getVisibility());
    }

    @Test
    public void manufacturerShipsPriceOrderAndSpinner() {
        AppHost host = AppHost.launch();
        tap(host, row(host, "Borealis Tern").findViewById(R.id.manufacturer_icon));
        assertTrue(host.top() instanceof ManufacturerShipsFragment);
        assertEquals("BYD", text(host, R.id.manufacturer_code));
        assertEquals(Arrays.asList("Borealis Tern", "Borealis Albatross", "Borealis Skiff"), names(host));
        tap(host, row(host, "Borealis Tern").findViewById(R.id.ship_price));
        // The price tap reorders the maker's ships by price, unlike the first order shown.
        assertEquals(Arrays.asList("Borealis Skiff", "Borealis Tern", "Borealis Albatross"), names(host));
        IdObjectSpinner makers = (IdObjectSpinner) view(host, R.id.manufacturer_name);
        // Spinner position 2 switches the screen to the maker with code CDS and its two Cinder
        // ships.
        makers.setSelection(2);
        host.idle();
        assertEquals("CDS", text(host, R.id.manufacturer_code));
        assertEquals(Arrays.asList("Cinder Ember", "Cinder Lance"), names(host));
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void hardpointGroupsSelectAndDetails() {
        AppHost host = AppHost.launch();
        tap(host, row(host, "Aurelian Sparrow").findViewById(R.id.ship_name));
        tap(host, view(host, R.id.ship_hardpoints_info));
        RecyclerView list = (RecyclerView) view(host, R.id.hardpoints_recycler_view);
        List<String> headers = new ArrayList<>();
        View radar = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            // Rows without a hardpoints container are group headers. Among the others, only the
            // Radar row is kept.
            if (row.findViewById(R.id.hardpoints) == null) {
                headers.add(title);
            } else if (title.equals("Radar")) {
                radar = row;
            }
        }
        assertEquals(Arrays.asList("Avionics", "Systems", "Propulsion", "Thrusters", "Weapons"), headers);
        View details = radar.findViewById(R.id.hardpoint_details);
        // A tap on the title shows the details, and a long press hides them.
        tap(host, radar.findViewById(R.id.title));
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Scan-1", ((TextView) details.findViewById(R.id.model_name)).getText().toString());
        radar.findViewById(R.id.title).performLongClick();
        host.idle();
        assertEquals(View.GONE, details.getVisibility());
        // Tapping the first hardpoint view toggles the details, once on and once off.
        tap(host, ((ViewGroup) radar.findViewById(R.id.hardpoints)).getChildAt(0));
        assertEquals(View.VISIBLE, details.getVisibility());
        tap(host, ((ViewGroup) radar.findViewById(R.id.hardpoints)).getChildAt(0));
        assertEquals(View.GONE, details.getVisibility());
    }

    /** The table's three lists: 0 column headers, 1 row headers, 2 cells. */
    private static RecyclerView table(AppHost host, int index) {
        List<RecyclerView> found = new ArrayList<>();
        collectRecyclers((TableView) view(host, R.id.spec_table_view), found);
        return found.get(index);
    }

    /**
     * Walks the view tree depth first. It does not descend into a RecyclerView it has found, so
     * lists nested inside cells are not collected.
     */
    private static void collectRecyclers(ViewGroup group, List<RecyclerView> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                out.add((RecyclerView) child);
            } else if (child instanceof ViewGroup) {
                collectRecyclers((ViewGroup) child, out);
            }
        }
    }

    private static List<String> tableRows(AppHost host) {
        RecyclerView rows = table(host, 1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.ship_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void specTableSortsKeepsOrderAndOpensInfo() {
        AppHost host = AppHost.launch();
        // Enters check mode, checks three ships and runs action 0, which the previous test maps to
        // SpecCompareFragment.
        row(host, "Aurelian Heron").findViewById(R.id.ship_name).performLongClick();
        host.idle();
        for (String name : Arrays.asList("Aurelian Sparrow", "Aurelian Heron", "Borealis Tern")) {
            row(host, name).findViewById(R.id.ship_selected).performClick();
        }
        tap(host, view(host, R.id.selected_process));
        shadowOf(latestDialog().getListView()).performItemClick(0);
        host.idle();
        // The table starts with the rows in the order the ships were checked.
        assertEquals(Arrays.asList("Aurelian Sparrow", "Aurelian Heron", "Borealis Tern"), tableRows(host));

        tap(host, table(host, 0).getChildAt(0)); // Length, ascending
        assertEquals(Arrays.asList("Aurelian Sparrow", "Borealis Tern", "Aurelian Heron"), tableRows(host));
        tap(host, table(host, 0).getChildAt(0)); // descending
        assertEquals(Arrays.asList("Aurelian Heron", "Borealis Tern", "Aurelian Sparrow"), tableRows(host));

        // After the recreate, both the descending row order and the sorting status of column 0
        // must be restored.
        host.controller.recreate();
        host.idle();
        assertEquals(Arrays.asList("Aurelian Heron", "Borealis Tern", "Aurelian Sparrow"), tableRows(host));
        assertEquals(com.evrencoskun.tableview.e.i.DESCENDING, ((TableView) view(host, R.id.spec_table_view)).getSortingStatus(0));
        tap(host, table(host, 0).getChildAt(0)); // the restored state goes on to ascending
        assertEquals(Arrays.asList("Aurelian Sparrow", "Borealis Tern", "Aurelian Heron"), tableRows(host));

        // Row header 2 is the Aurelian Heron, last in the ascending order. Going back must keep
        // that order.
        tap(host, table(host, 1).getChildAt(2));
        assertTrue(host.top() instanceof BasicShipInfoFragment);
        assertEquals("Aurelian Heron", text(host, R.id.ship_name));
        back(host);
        assertEquals(Arrays.asList("Aurelian Sparrow", "Borealis Tern", "Aurelian Heron"), tableRows(host));
    }

    /**
     * Scales viewport coordinates to the drawable's bounds and then maps them through the image
     * matrix. For example, with 800 x 400 bounds, (310, 100) becomes (620, 200) before the matrix
     * is applied. A DOWN and an UP are then sent at the same point, 50 ms apart.
     */
    private static void tapMap(MapView map, float viewportX, float viewportY) {
        // Viewport (400 x 200) to drawable to view coordinates, through the map's current image matrix.
        float[] point = {viewportX * map.getDrawable().getBounds().width() / 400f, viewportY * map.getDrawable().getBounds().height() / 200f};
        map.getImageMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
    }

    @Test
    public void deckMapOpensByIntentAndInvertsTappedRoom() {
        AppHost host = AppHost.launch();
        // Delivering the SHOW_SHIP_MAP action with shipId 101 must open the map screen directly.
        host.deliver(new Intent(AppHost.ACTION_PREFIX + "SHOW_SHIP_MAP").putExtra("shipId", 101));
        assertTrue(host.top() instanceof MapFragment);
        MapView map = (MapView) view(host, R.id.ship_map_view);
        assertEquals(1, map.getLevelCount());
        b.b.a_2 bridge = map.a("bridge");
        b.b.a_2 seat = map.a("pilot_seat");
        // Records the values before tapping, so that the taps can be checked against them.
        int bridgeColor = bridge.a();
        int seatColor = seat.a();

        tapMap(map, 310, 100);
        // A tap must flip the low 24 bits of the recorded value and keep the top byte 0xFF. For
        // example, 0xFF102030 becomes 0xFFEFDFCF.
        assertEquals(bridgeColor ^ 0x00FFFFFF, bridge.a());
        assertEquals(0xFF, bridge.a() >>> 24);
        // The seat lies on the bridge: only the topmost path takes the tap.
        tapMap(map, 330, 100);
        assertEquals(seatColor ^ 0x00FFFFFF, seat.a());
        // The bridge keeps its value from the first tap, so the second tap did not flip it back.
        assertEquals(bridgeColor ^ 0x00FFFFFF, bridge.a());
    }
}
