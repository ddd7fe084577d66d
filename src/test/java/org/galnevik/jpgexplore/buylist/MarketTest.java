package org.galnevik.jpgexplore.buylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galnevik.jpgexplore.AppHost;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.list.adapter.UpgradePathAdapter;
import org.galnevik.jpgexplore.listing.LoadStatePresenter;
import org.galnevik.jpgexplore.loader2.ResultLoader;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.hangar.cache.HangarApi;
import app.model.UpgradePath;
import stubs.server.StandInServer;

/** The market jobs through the running app on the stand-in sheets: buy list, sellers, upgrade-path search, market wait. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class MarketTest {
    /**
     * One static server for every test in the class, so a failure queued with failNext by one test
     * stays on this same instance.
     */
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
    public void buyListModesFilterButtonsOwnedCountsAndNothingFound() {
        AppHost host = AppHost.launch();
        // The hangar API comes from the activity's component, so a hangar imported here is the one
        // the launched app reads.
        HangarApi hangars = AppComponentImpl.get(host.activity()).getHangarApi();
        // A single CCU, Sparrow to Scout, worth $15 with id 21. The "/own 1" shown later in the
        // upgrades mode comes from this hangar.
        hangars.importHangar(new String[]{"[{\"type\":\"ccu\",\"from\":\"Aurelian Sparrow\",\"to\":\"Aurelian Sparrow Scout\","
                + "\"value\":\"$15.00 USD\",\"id\":[21]}]"}, "My Fleet", false);
        hangars.setShipFlag("My Fleet", true); // the hangar list's "someone else" box, unticked
        openFromStart(host, R.id.market_button);
        // The result of waitFor is asserted, so the test fails if the buy list is not on top
        // within the 10000 limit.
        assertTrue(host.waitFor(() -> host.top() instanceof BuyListFragment2, 10000));
        // The first two texts on screen are the title and the list mode.
        assertEquals(List.of("Buy", "Ships and upgrades"), host.texts().subList(0, 2));

        // Row bar "filter by seller" reopens the list with that seller's lots and a status-bar button for it.
        rowButton(host, "Aurelian Sparrow Scout/Orbit Deals/$60.00", 26).performClick();
        host.idle();
        assertEquals(List.of("Aurelian Sparrow Scout/Orbit Deals/$60.00", "Borealis Albatross/Orbit Deals/$160.00"), rows(host));
        // The status bar gets one button, tag 0, carrying the seller's name.
        assertEquals(List.of("0=Orbit Deals"), buttons(host.activity().findViewById(R.id.buy_list_filter_status_bar)));

        // Second mode: upgrades to that ship, with the owned count of the flagged hangar.
        rowButton(host, "Aurelian Sparrow Scout/Orbit Deals/$60.00", 9).performClick();
        host.idle();
        assertEquals(List.of("Buy", "Upgrades to"), host.texts().subList(0, 2));
        // Only RSI's $15 CCU leads to the Scout. Its count view is visible, so rows appends "/own
        // 1".
        assertEquals(List.of("Aurelian Sparrow Scout/RSI/$15.00/own 1"), rows(host));
        // Tag 1 clears the mode and tag 1102 names the target ship. The next step clicks tag 1.
        assertEquals(List.of("1=CCU", "1102=To: Aurelian Sparrow Scout"),
                buttons(host.activity().findViewById(R.id.buy_list_filter_status_bar)));

        // The CCU button clears the mode: all lots of that ship.
        ((ButtonBarLayout) host.activity().findViewById(R.id.buy_list_filter_status_bar)).findViewWithTag(1).performClick();
        host.idle();
        // With the mode cleared, both sellers' Scout lots are listed, and the RSI row still shows
        // its owned count.
        assertEquals(List.of("Aurelian Sparrow Scout/Orbit Deals/$60.00", "Aurelian Sparrow Scout/RSI/$15.00/own 1"), rows(host));

        // Upgrades from it: none; "browse entire market" opens the whole market again.
        rowButton(host, "Aurelian Sparrow Scout/Orbit Deals/$60.00", 8).performClick();
        host.idle();
        assertEquals(List.of(), rows(host));
        assertTrue(host.texts().containsAll(List.of("Nothing found", "Browse entire market")));
        // market_action_button is the action behind "Browse entire market".
        host.activity().findViewById(R.id.market_action_button).performClick();
        host.idle();
        assertEquals(List.of("Buy", "Ships and upgrades"), host.texts().subList(0, 2));
        // More than five rows is only a loose check that the whole market is back.
        assertTrue(rows(host).size() > 5);
    }

    @Test
    public void sellerProfileFromTheListOfOneCountry() {
        AppHost host = AppHost.launch();
        openFromStart(host, R.id.sellers_button);
        assertTrue(host.waitFor(() -> host.top() instanceof SellerListFragment, 10000));
        // The names are sorted before comparing, so the order in which the list shows them does
        // not matter.
        assertEquals(List.of("Nova Market", "Orbit Deals", "RSI", "Star Trader"), sorted(sellers(host)));

        // A tap on a row's country narrows the list to sellers of that country. The title stays
        // "Sellers".
        sellerRow(host, "Star Trader").findViewById(R.id.seller_info_country).performClick();
        host.idle();
        assertEquals("Sellers", host.texts().get(0));
        assertEquals(List.of("Nova Market", "Star Trader"), sorted(sellers(host)));

        sellerRow(host, "Nova Market").findViewById(R.id.seller_info_name).performClick();
        host.idle();
        assertTrue(host.top() instanceof SellerProfileFragment);
        assertEquals("Nova Market", text(host, R.id.seller_name));
        assertEquals("PayPal", text(host, R.id.seller_payment_system));
        assertTrue(host.texts().containsAll(List.of("Forum", "https://example.org/nova-market")));

        // The profile's other-lots button opens the buy list with this seller's four lots only.
        host.activity().findViewById(R.id.seller_other_lots).performClick();
        host.idle();
        assertEquals(List.of("Borealis Skiff/Nova Market/$30.00", "Borealis Tern/Nova Market/$120.00",
                "Cinder Ember/Nova Market/$36.00", "Cinder Lance/Nova Market/$500.00"), rows(host));
    }

    @Test
    public void upgradeSearchFindsTheCheapestPathAndSavesItAsFavorite() {
        AppHost host = AppHost.launch();
        // The long press on the Sparrow's name comes before both check boxes are set.
        // ScreenSteps.process then picks the optimal-upgrades action from the Process dialog.
        shipRow(host, "Aurelian Sparrow").findViewById(R.id.ship_name).performLongClick();
        host.idle();
        ((CheckBox) shipRow(host, "Aurelian Sparrow").findViewById(R.id.ship_selected)).setChecked(true);
        ((CheckBox) shipRow(host, "Borealis Tern").findViewById(R.id.ship_selected)).setChecked(true);
        ScreenSteps.process(host, R.string.optimal_upgrades);
        assertTrue(host.top() instanceof UpgradePathSettingsFragment);
        host.activity().findViewById(R.id.ups_start_search).performClick();
        // The test waits for two things: the buy list on top, and the "searching" text gone, so
        // that ranking has finished.
        assertTrue(host.waitFor(() -> host.top() instanceof BuyListFragment
                && !host.texts().contains(host.activity().getString(R.string.upgrade_paths_searching)), 10000));

        // Ranked: Sparrow -> Heron -> Tern at Star Trader ($60 + $45) before Nova Market's direct CCU ($120);
        // the maker's $135 paths are not cheaper than the Tern's own price difference.
        RecyclerView list = host.activity().findViewById(R.id.buy_recycler_view);
        // Two paths are ranked. Sparrow, Heron, Tern costs $60 + $45 = $105, which comes before
        // the direct $120 CCU.
        assertEquals(2, list.getChildCount());
        assertEquals("$105.00", ((TextView) list.getChildAt(0).findViewById(R.id.upgrade_path_price)).getText().toString());
        assertEquals("$120.00", ((TextView) list.getChildAt(1).findViewById(R.id.upgrade_path_price)).getText().toString());
        // The click expands the first path. Child 0 is read again after idle because the rebound
        // row may be a different view.
        list.getChildAt(0).performClick();
        host.idle();
        View best = list.getChildAt(0);
        List<String> steps = new ArrayList<>();
        texts(best.findViewById(R.id.upgrade_path_items), steps);
        assertTrue(steps.containsAll(List.of("Aurelian Heron", "Borealis Tern", "Star Trader", "$60.00", "$45.00")));
        ButtonBarLayout bar = best.findViewById(R.id.upgrade_path_button_group_bar);
        // Tag 0 replaces the search and tag 1 adds a favourite. After the click, tag 2 ("remove")
        // takes tag 1's place.
        assertEquals(List.of("0=Search: replace", "1=Favorite: add"), buttons(bar));
        bar.findViewWithTag(1).performClick();
        host.idle();
        assertEquals(List.of("0=Search: replace", "2=Favorite: remove"),
                buttons(list.getChildAt(0).findViewById(R.id.upgrade_path_button_group_bar)));

        // A tap on an item's seller opens that seller's profile.
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.upgrade_path_items)).getChildAt(0)
                .findViewById(R.id.sell_item_seller_name).performClick();
        host.idle();
        assertEquals("Star Trader", text(host, R.id.seller_name));
        // The first back leaves the profile for the ranked list. The second back, below, returns
        // to the settings screen.
        host.activity().onBackPressed();
        host.idle();

        // The settings screen's "Saved" opens the favourites, read back from the saved-upgrades db.
        host.activity().onBackPressed();
        host.idle();
        host.activity().findViewById(R.id.ups_load_saved).performClick();
        // The wait also requires exactly one row, because the favourites are read asynchronously
        // and an early check would see an empty list.
        assertTrue(host.waitFor(() -> host.top() instanceof BuyListFragment3
                && host.activity().<RecyclerView>findViewById(R.id.buy_recycler_view).getChildCount() == 1, 10000));
        assertEquals("Favorite upgrade paths", host.texts().get(0));
        list = host.activity().findViewById(R.id.buy_recycler_view);
        assertEquals("$105.00", ((TextView) list.getChildAt(0).findViewById(R.id.upgrade_path_price)).getText().toString());
    }

    @Test
    public void upgradeSearchWhereEveryPathFailsEndsFailed() {
        // No app is launched here. The presenter and loader are built directly, and the loader's
        // first argument is the presenter.
        LoadStatePresenter presenter = new LoadStatePresenter(new UpgradePathAdapter());
        // There are no results, and the only requested path, 101 to 105, is mapped to -1. The
        // presenter must end in LOAD_FAILED.
        new ResultLoader(presenter, null).onLoaded(Map.of(), Map.of(UpgradePath.of(101, 105), -1));
        assertEquals(LoadStatePresenter.LoadState.LOAD_FAILED, presenter.getState());
    }

    @Test
    public void marketWaitDialogRetriesAfterServerFailure() {
        AppHost host = AppHost.launch();
        // A failure is queued on the shared server before the market opens, so the first market
        // load fails.
        server.failNext(1, 500);
        openFromStart(host, R.id.market_button);
        // Right after opening, the latest dialog is the loading dialog. It is kept so the wait
        // below can detect when it is replaced.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Loading market…", shadowOf(loading).getMessage().toString());
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != loading, 10000));
        assertFalse(loading.isShowing());
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not load the market.", shadowOf(failed).getMessage().toString());
        // The positive, negative and neutral buttons carry Retry, Ignore and Cancel, in that
        // order.
        assertEquals(List.of("Retry", "Ignore", "Cancel"), List.of(failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString(),
                failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString(),
                failed.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString()));
        // While the failed dialog is up, the buy list is not opened.
        assertFalse(host.top() instanceof BuyListFragment2);

        // Retry reloads the market. This time the server answers normally, so the full list, with
        // the Tern lot, appears.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof BuyListFragment2, 10000));
        assertTrue(rows(host).contains("Borealis Tern/Nova Market/$120.00"));
    }

    private static void openFromStart(AppHost host, int button) {
        // The test backs out to the start screen first, because the button ids passed in belong to
        // that screen.
        host.activity().onBackPressed(); // the ship list sits on the start screen
        host.idle();
        host.activity().findViewById(button).performClick();
        host.idle();
    }

    /** Buy-list rows as "name/seller/price[/own count]". */
    private static List<String> rows(AppHost host) {
        RecyclerView list = host.activity().findViewById(R.id.buy_recycler_view);
        List<String> out = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are missing. The tall
        // qualifiers in @Config keep the lists on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView count = row.findViewById(R.id.sell_item_special_count);
            out.add(((TextView) row.findViewById(R.id.sell_item_dest_name)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.sell_item_seller_name)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.sell_item_price)).getText()
                    + (count.getVisibility() == View.VISIBLE ? "/own " + count.getText() : ""));
        }
        return out;
    }

    /** Expands the buy-list row and returns the button of its row bar. */
    private static View rowButton(AppHost host, String row, int id) {
        RecyclerView list = host.activity().findViewById(R.id.buy_recycler_view);
        // The row is clicked to expand its bar, then its index is looked up again after idle. A
        // missing row gives indexOf -1, getChildAt null, and the click throws.
        list.getChildAt(rows(host).indexOf(row)).performClick();
        host.idle();
        return list.getChildAt(rows(host).indexOf(row)).findViewById(R.id.sell_item_button_group_bar).findViewWithTag(id);
    }

    private static List<String> buttons(View bar) {
        List<String> out = new ArrayList<>();
        collectButtons(bar, out);
        return out;
    }

    /**
     * Walks the subtree depth-first and records each Button as "tag=text", in layout order. Button
     * is checked first, so a button is recorded and not descended into.
     */
    private static void collectButtons(View view, List<String> out) {
        if (view instanceof android.widget.Button) {
            out.add(view.getTag() + "=" + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Collects the text of every TextView depth-first. Buttons count too, since Button extends
     * TextView.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> sellers(AppHost host) {
        return ScreenSteps.column(host, R.id.sellers_recycler_view, R.id.seller_info_name);
    }

    /**
     * Sorts the given list in place, in natural order, and returns that same list.
     */
    private static List<String> sorted(List<String> names) {
        names.sort(null);
        return names;
    }

    private static View sellerRow(AppHost host, String name) {
        return ScreenSteps.row(host, R.id.sellers_recycler_view, R.id.seller_info_name, name);
    }

    private static View shipRow(AppHost host, String name) {
        return ScreenSteps.row(host, R.id.ship_recycler_view, R.id.ship_name, name);
    }

    /**
     * Reads a TextView by id from the whole activity, so the id must be unique on the shown
     * screen.
     */
    private static String text(AppHost host, int id) {
        return ((TextView) host.activity().findViewById(id)).getText().toString();
    }
}
