package org.galnevik.jpgexplore.buylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.galnevik.jpgexplore.AppHost;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.filter.ItemSelectionFilter;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/**
 * The seller's sell list from the running app: Google sign-in on the start screen, hangar items put on sale, the
 * seller's items screen and its actions, and the sync with the user's tab of the stand-in sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SellListSyncTest {
    private static final String SHEET = "any";
    private static final String RANGE = "Demo Pilot!shipsEx";
    private static final String HANGAR = "[{\"type\":\"ship\",\"from\":\"Aurelian Sparrow\",\"name\":\"Aurelian Sparrow\","
            + "\"insurance\":\"LTI\",\"value\":\"$45.00 USD\",\"id\":[7001]},{\"type\":\"ccu\",\"from\":\"Aurelian Heron\","
            + "\"to\":\"Borealis Tern\",\"value\":\"$60.00 USD\",\"id\":[7002,7003]}]";

    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The user's tab as stubs/data/sheets.json has it: Sparrow (pledge 5001) and Tern (5002 5003). */
    @Before
    public void resetSheet() {
        List<Object> blank = Collections.nCopies(10, "");
        server.putSheetValues(SHEET, "'Demo Pilot'!A2:J6", List.of(
                List.of("Aurelian Sparrow", "Ship", "", "LTI", "40", "45", "1", "", "Starter pack", "5001"),
                List.of("Borealis Tern", "CCU", "Aurelian Heron", "", "55", "50", "2", "", "", "5002 5003"), blank, blank, blank));
    }

    @Test
    public void signedInSellListSyncsWithTheSheet() {
        AppHost host = AppHost.launch();
        signInAndSellTwoHangarItems(host);
        assertTrue(host.texts().containsAll(List.of("Aurelian Sparrow", "Borealis Tern", "$45.00", "$60.00")));

        // Change the Sparrow's price: its row's bar, "Change", price +10.
        row(host, "Aurelian Sparrow").performClick();
        host.idle();
        row(host, "Aurelian Sparrow").findViewWithTag(50).performClick();
        host.idle();
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar price = change.findViewById(R.id.change_sell_price_value);
        price.setProgress(price.getProgress() + 10);
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(host.activity().getString(R.string.item_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(host.texts().contains("$55.00"));

        // Sync: the two items are appended to the user's tab, the tab's own two rows come into the list.
        ScreenSteps.process(host, R.string.sell_items_sync);
        assertTrue(host.waitFor(() -> server.sheetValues(SHEET, RANGE).size() == 4 && host.texts().contains("$50.00"), 20000));
        List<List<Object>> sheet = server.sheetValues(SHEET, RANGE);
        assertEquals(cells("Aurelian Sparrow", "Ship", "", "LTI", "45", "55", "1", "", "", "7001"), strings(sheet.get(2)));
        assertEquals(cells("Borealis Tern", "CCU", "Aurelian Heron", "", "60", "60", "1", "", "", "7002"), strings(sheet.get(3)));

        // On the sheet, the Tern's price becomes 70 and a row claims pledge 7001 again: the price comes back, the
        // conflicting row is listed in the sync issues report.
        server.putSheetValues(SHEET, "'Demo Pilot'!F5", List.of(List.of("70")));
        server.putSheetValues(SHEET, "'Demo Pilot'!A6:J6", List.of(List.of("Aurelian Sparrow", "Ship", "", "LTI", "45", "50", "1", "", "", "7001")));
        ScreenSteps.process(host, R.string.sell_items_sync);
        assertTrue(host.waitFor(() -> host.top() instanceof IssuesReportFragment, 20000));
        assertTrue(host.texts().containsAll(List.of("Ignore sell item. Duplicate pledge id: 7001", "6")));
        host.activity().onBackPressed();
        host.idle();
        assertTrue(host.texts().contains("$70.00"));

        // A failing sheet request shows the sync error.
        server.failNext(1, 503);
        ScreenSteps.process(host, R.string.sell_items_sync);
        String syncError = host.activity().getString(R.string.error_sync_seller_items);
        assertTrue(host.waitFor(() -> syncError.equals(ShadowToast.getTextOfLatestToast()), 20000));

        // Sign out with a long press on the seller panel; the sell list can't sync any more.
        host.activity().onBackPressed();
        host.idle();
        host.activity().findViewById(R.id.signed_seller_info_panel).performLongClick();
        host.idle();
        assertTrue(host.activity().findViewById(R.id.waiter_image).isShown());
        assertFalse(host.texts().contains("Demo Pilot"));
        AppNavigator.openSellerItems(host.activity(), new ItemSelectionFilter.Builder());
        host.idle();
        ScreenSteps.process(host, R.string.sell_items_sync);
        assertEquals(host.activity().getString(R.string.unable_sync_items), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionActionsChangeTheSellList() {
        AppHost host = AppHost.launch();
        signInAndSellTwoHangarItems(host);

        // Undo add of the checked Tern; then a sync brings the tab's rows (pledges 5001, 5002 5003) in.
        row(host, "Borealis Tern").findViewById(R.id.sell_item_checked).performClick();
        ScreenSteps.process(host, R.string.undo_add_selected);
        assertToast(host, R.string.undo_add_count, 1);
        assertFalse(host.texts().contains("Borealis Tern"));
        ScreenSteps.process(host, R.string.sell_items_sync);
        assertTrue(host.waitFor(() -> host.texts().contains("Borealis Tern") && server.sheetValues(SHEET, RANGE).size() == 3, 20000));

        // Shift all prices by +20 (the dialog spans -250..250), then revert.
        host.activity().findViewById(R.id.selected_all).performClick();
        ScreenSteps.process(host, R.string.shift_sell_price);
        AlertDialog shift = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = shift.findViewById(R.id.change_sell_price_value);
        assertEquals(500, bar.getMax());
        bar.setProgress(bar.getProgress() + 20);
        shift.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertToast(host, R.string.price_shift_count, 3);
        assertTrue(host.texts().containsAll(List.of("$65.00", "$70.00", "$65.00")));
        // The selection total sums the changed prices: $65 + 2 x $70 + $65.
        assertEquals("$270.00", ((TextView) host.activity().findViewById(R.id.selected_total)).getText().toString());
        ScreenSteps.process(host, R.string.revert_changes_selected);
        assertToast(host, R.string.revert_changes_count, 3);
        assertTrue(host.texts().containsAll(List.of("$45.00", "$50.00")));

        // Delete marks the items removed, undo delete brings them back.
        String removed = host.activity().getString(R.string.seller_item_status_removed);
        ScreenSteps.process(host, R.string.delete_selected);
        assertToast(host, R.string.delete_count, 3);
        assertEquals(3, host.texts().stream().filter(removed::equals).count());
        ScreenSteps.process(host, R.string.undo_delete_selected);
        assertToast(host, R.string.undo_delete_count, 3);
        assertFalse(host.texts().contains(removed));

        // Pledges 5001, 5002 and 5003 are in no hangar: removed, and their rows leave the sheet at the next sync.
        ScreenSteps.process(host, R.string.remove_missing_selected);
        assertToast(host, R.string.remove_missing_pledge_count, 3);
        ScreenSteps.process(host, R.string.sell_items_sync);
        assertTrue(host.waitFor(() -> server.sheetValues(SHEET, RANGE).get(0).isEmpty(), 20000));
        List<List<Object>> sheet = server.sheetValues(SHEET, RANGE);
        assertEquals(3, sheet.size());
        assertTrue(sheet.get(1).isEmpty());
        assertEquals("7001", sheet.get(2).get(9).toString());
    }

    /** Signs in from the start screen, puts a hangar's two items on sale and opens the seller's items. */
    private static void signInAndSellTwoHangarItems(AppHost host) {
        ScreenSteps.signIn(host);
        assertTrue(host.texts().contains("Demo Pilot"));
        assertFalse(host.activity().findViewById(R.id.waiter_image).isShown());

        AppComponentImpl.get(host.activity()).getHangarApi().importHangar(new String[] {HANGAR}, "home", false);
        host.activity().findViewById(R.id.hangars_button).performClick();
        host.idle();
        // "someone else" off: the hangar is the user's own, so its items can be sold.
        row(host, "home").findViewById(R.id.hangar_someone_else).performClick();
        row(host, "home").performClick();
        host.idle();
        sell(host, "Aurelian Sparrow", 50);
        sell(host, "Borealis Tern", 51);
        host.activity().onBackPressed();
        host.idle();
        host.activity().onBackPressed();
        host.idle();
        host.activity().findViewById(R.id.signed_seller_info_panel).performClick();
        host.idle();
        assertTrue(host.top() instanceof SellerItemsFragment);
    }

    /** "Sell available" (50) or "sell some" (51) on a hangar item, with the dialog's defaults. */
    private static void sell(AppHost host, String name, int button) {
        row(host, name).performClick();
        host.idle();
        row(host, name).findViewWithTag(button).performClick();
        host.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        row(host, name).performClick();
        host.idle();
    }

    private static void assertToast(AppHost host, int format, int count) {
        assertEquals(host.activity().getString(format, count), ShadowToast.getTextOfLatestToast());
    }

    /** The shown list row holding the text. */
    private static View row(AppHost host, String text) {
        ArrayList<View> found = new ArrayList<>();
        host.activity().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            View child = view;
            while (child.getParent() instanceof View && !(child.getParent() instanceof RecyclerView)) {
                child = (View) child.getParent();
            }
            if (view.isShown() && child.getParent() instanceof RecyclerView) {
                return child;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static List<String> cells(String... values) {
        return Arrays.asList(values);
    }

    private static List<String> strings(List<Object> row) {
        List<String> out = new ArrayList<>();
        row.forEach(cell -> out.add(cell.toString()));
        return out;
    }
}
