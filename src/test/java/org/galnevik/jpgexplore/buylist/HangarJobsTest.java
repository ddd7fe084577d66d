/*
 * Runs the hangar features of the launched app end to end. Each test imports hangars through the
 * app's HangarApi, opens screens with AppNavigator and acts on rows, dialogs and ScreenSteps menu
 * entries, then checks the files in the app's hangar directory, the shared app state and the
 * messages the server recorded. Every imported hangar is built from HANGAR_JSON, so hangars differ
 * by name alone. Background work is awaited with host.waitFor, and filter input by advancing the
 * main looper 200 ms.
 */
package org.galnevik.jpgexplore.buylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.galnevik.jpgexplore.AppHost;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.app.state.AppStateStore;
import org.galnevik.jpgexplore.list.adapter.HangarListAdapter;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.services.MessagingService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.hangar.cache.HangarApi;
import app.json.JsonObject;
import stubs.server.StandInServer;

/** The hangar jobs through the running app: the hangar list and its actions, send and receive, hangar items, files. */
@RunWith(RobolectricTestRunner.class)
public class HangarJobsTest {
    /** A hangar as the browser plugin sends it: a ship ($40), an upgrade ($15) and two buy-back ships. */
    static final String HANGAR_JSON = "["
            + "{\"type\":\"ship\",\"from\":\"Aurelian Sparrow\",\"name\":\"Aurelian Sparrow\",\"insurance\":\"LTI\","
            + "\"value\":\"$40.00 USD\",\"id\":[11]},"
            + "{\"type\":\"ccu\",\"from\":\"Aurelian Sparrow\",\"to\":\"Aurelian Heron\",\"value\":\"$15.00 USD\",\"id\":[12]},"
            + "{\"type\":\"ship-bb\",\"name\":\"Borealis Tern\",\"insurance\":\"6\",\"value\":80,\"count\":2,\"id\":[21,22]}]";

    /**
     * One server for all tests of the class; it records the push messages the app sends and can be
     * told to fail its next requests.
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
    public void hangarListedFilteredShownInStatsRenamedAndDeleted() {
        // Two hangars made from the same JSON, differing only in name.
        AppHost host = launchWithHangars("Sparrow Wing", "Tern Fleet");
        File dir = new File(host.activity().getFilesDir(), "hangar");
        AppNavigator.openHangarList(host.activity());
        host.idle();
        assertTrue(host.top() instanceof HangarListFragment);
        // Rows start in name order.
        assertEquals(List.of("Sparrow Wing", "Tern Fleet"), rowNames(host));

        // Header tap reverses, "searchable" toggle, long press: check mode.
        host.activity().findViewById(R.id.list_header).performClick();
        host.idle();
        // One header tap reverses the order.
        assertEquals(List.of("Tern Fleet", "Sparrow Wing"), rowNames(host));
        // Turning the searchable toggle off adds the hangar to the selection set's not-searchable
        // names.
        row(host, "Tern Fleet").findViewById(R.id.hangar_searchable).performClick();
        assertTrue(AppComponentImpl.get(host.activity()).getSelectionSet().getNotSearchableHangars().contains("Tern Fleet"));
        // A long press enters check mode, which shows the check boxes the later steps click.
        row(host, "Sparrow Wing").performLongClick();
        host.idle();

        // Text filter; select all (long press on the box) checks the shown row only; its stats.
        EditText filter = host.activity().findViewById(R.id.list_filter);
        filter.setText("tern");
        // The filter applies after a delay, so the main looper is advanced 200 ms rather than only
        // idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("Tern Fleet"), rowNames(host));
        // A long press on the select-all box checks the rows shown, one here, so the count reads 1
        // of 2.
        host.activity().findViewById(R.id.selected_all).performLongClick();
        assertEquals("1/2", ((TextView) host.activity().findViewById(R.id.selected_count)).getText().toString());
        ScreenSteps.process(host, R.string.stats_selected);
        AlertDialog stats = ShadowAlertDialog.getLatestAlertDialog();
        // One ship at $40.00, one upgrade at $15.00 and two buy-back ships, the two coming from
        // the single entry with count 2 and ids 21 and 22; "-" stands where there are no buy-back
        // upgrades.
        assertEquals(List.of("1", "$40.00", "1", "$15.00", "2", "-"), List.of(text(stats, R.id.stats_hangar_ships_count),
                text(stats, R.id.stats_hangar_ships_price), text(stats, R.id.stats_hangar_upgrades_count),
                text(stats, R.id.stats_hangar_upgrades_price), text(stats, R.id.stats_buyback_ships_count),
                text(stats, R.id.stats_buyback_upgrades_count)));
        stats.dismiss();
        filter.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Rename "Sparrow Wing": a duplicate and a bad name are refused, then the file is moved.
        row(host, "Tern Fleet").findViewById(R.id.hangar_checked).performClick();
        // Tern Fleet was checked by select all, so the first click unchecks it and rename acts on
        // Sparrow Wing alone.
        row(host, "Sparrow Wing").findViewById(R.id.hangar_checked).performClick();
        ScreenSteps.process(host, R.string.rename_selected);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = rename.findViewById(R.id.input_text);
        input.setText("Tern Fleet");
        // The name is checked as it is typed: the name of an existing hangar shows already_exist
        // and disables OK.
        assertEquals(host.activity().getString(R.string.already_exist), text(rename, R.id.validate_result));
        assertFalse(rename.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // A slash is refused, since the name becomes the file name before ".hangar".
        input.setText("Bad/Name");
        assertEquals(host.activity().getString(R.string.invalid_characters), text(rename, R.id.validate_result));
        input.setText("Heron Wing");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename runs in the background; it is done once the new file exists and the old one
        // is gone.
        assertTrue(host.waitFor(() -> new File(dir, "Heron Wing.hangar").exists()
                && !new File(dir, "Sparrow Wing.hangar").exists(), 10000));
        // Heron Wing lists after Tern Fleet because the list is still in reversed order.
        assertEquals(List.of("Tern Fleet", "Heron Wing"), rowNames(host));

        // Select all, then delete both after the confirmation.
        host.activity().findViewById(R.id.selected_all).performLongClick();
        ScreenSteps.process(host, R.string.delete_selected);
        // Accepts the confirmation; both files must go and the list must become empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> dir.list().length == 0 && rowNames(host).isEmpty(), 10000));
    }

    @Test
    public void hangarSentToAnImportPasswordIsReceivedAndImported() {
        // Two hangars again; this one device acts as both sender and receiver.
        AppHost host = launchWithHangars("Sparrow Wing", "Tern Fleet");
        // The receiver enables import with a password; the screen shows the code others send to.
        AppNavigator.openImportData(host.activity());
        host.idle();
        assertTrue(host.top() instanceof ImportDataFragment);
        ((EditText) host.activity().findViewById(R.id.pass_import_user)).setText("pilot42");
        // Approving the user name makes the screen show a code of that name plus four digits,
        // which senders use as the password.
        host.activity().findViewById(R.id.pass_import_approve).performClick();
        host.idle();
        String code = ((TextView) host.activity().findViewById(R.id.pass_import_generated)).getText().toString();
        assertTrue(code, code.matches("pilot42[0-9]{4}"));

        // Send: a password without its four digits is refused; the first send meets a server error.
        AppNavigator.openHangarList(host.activity());
        host.idle();
        row(host, "Sparrow Wing").performLongClick();
        host.idle();
        row(host, "Sparrow Wing").findViewById(R.id.hangar_checked).performClick();
        ScreenSteps.process(host, R.string.send_selected);
        AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
        // An empty password is refused before anything is typed.
        assertEquals(host.activity().getString(R.string.empty_import_password), text(send, R.id.validate_result));
        ((EditText) send.findViewById(R.id.input_text)).setText("pilot42");
        // The name without its digits does not match the code, and OK stays disabled.
        assertEquals(host.activity().getString(R.string.wrong_import_password), text(send, R.id.validate_result));
        assertFalse(send.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) send.findViewById(R.id.input_text)).setText(code);
        // The message count before sending, so the check below sees only the new ones.
        int sent = server.fcmMessages().size();
        // One request fails with 500, so the first send ends in the ERROR state and a toast naming
        // the hangar.
        server.failNext(1, 500);
        send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send state is the level of the row's state drawable, compared with SendState
        // ordinals; a hidden image reads as 0.
        assertTrue(host.waitFor(() -> sendState(host, "Sparrow Wing") == HangarListAdapter.SendState.ERROR.ordinal(), 10000));
        assertEquals(host.activity().getString(R.string.error_send_hangar, "Sparrow Wing"), ShadowToast.getTextOfLatestToast());
        // Both hangars to the same code: each is its own message.
        host.activity().findViewById(R.id.selected_all).performLongClick();
        ScreenSteps.process(host, R.string.send_selected);
        send = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) send.findViewById(R.id.input_text)).setText(code);
        send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> sendState(host, "Sparrow Wing") == HangarListAdapter.SendState.COMPLETE.ordinal()
                && sendState(host, "Tern Fleet") == HangarListAdapter.SendState.COMPLETE.ordinal(), 10000));
        // Two hangars give two messages, each addressed to the topic import_ followed by the code.
        assertEquals(sent + 2, server.fcmMessages().size());
        JsonObject request = null;
        for (String body : server.fcmMessages().subList(sent, sent + 2)) {
            JsonObject each = new JsonObject(body);
            assertEquals("/topics/import_" + code, each.getString("to"));
            // The message whose rsi_handle is Sparrow Wing is kept for delivery below; if none
            // matches, request stays null and the next step fails.
            if (each.getObject("data").getString("rsi_handle").equals("Sparrow Wing")) {
                request = each;
            }
        }

        // The push message reaches this device's messaging service, which opens the import screen.
        JsonObject data = request.getObject("data");
        // Rebuilds the push as the service receives it: the topic in "from" and each data entry as
        // a string extra, with the items array turned back into JSON text.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", request.getString("to"));
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            push.putExtra(key, key.equals("items") ? data.getArray(key).toString() : data.getString(key));
        }
        // Start id 1; the later deliveries use 2 and 3, so each counts as its own start of the
        // service.
        Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);
        host.idle();
        assertTrue(host.top() instanceof HangarImportFragment);
        AutoCompleteTextView owner = host.activity().findViewById(R.id.hangar_import_owner_name);
        CheckBox overwrite = host.activity().findViewById(R.id.hangar_import_overwrite_existing);
        assertEquals("Sparrow Wing", owner.getText().toString());
        // The sender's hangar name is offered as owner, and because a hangar of that name exists,
        // overwrite is enabled.
        assertTrue(overwrite.isEnabled());
        // No name: an error; a new name then offers no overwrite.
        owner.setText("");
        // Starting with an empty name shows import_no_hangar_name.
        host.activity().findViewById(R.id.hangar_import_start).performClick();
        assertTrue(host.texts().contains(host.activity().getString(R.string.import_no_hangar_name)));
        owner.setText("Sparrow Copy");
        // A name with no existing hangar disables overwrite and leaves it unchecked.
        assertFalse(overwrite.isEnabled() || overwrite.isChecked());
        host.activity().findViewById(R.id.hangar_import_start).performClick();
        assertTrue(host.texts().contains(host.activity().getString(R.string.import_complete)));
        File copy = new File(host.activity().getFilesDir(), "hangar/Sparrow Copy.hangar");
        assertTrue(host.waitFor(copy::exists, 10000));
        // The index holds the three entries of HANGAR_JSON under the new name.
        assertEquals(3, AppComponentImpl.get(host.activity()).getDefaultHangarStore().getIndex().itemsFor("Sparrow Copy").size());

        // Block clears the code: a later message on its topic opens nothing. Close leaves the screen.
        host.activity().findViewById(R.id.hangar_import_block).performClick();
        // Block sets the import status to DISABLED.
        assertEquals(AppStateStore.Status.DISABLED, AppComponentImpl.get(host.activity()).getAppStateStore().getStatus());
        Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 2);
        host.idle();
        // The repeated push changes nothing: the screen still shows the earlier import_complete.
        assertTrue(host.texts().contains(host.activity().getString(R.string.import_complete)));
        host.activity().findViewById(R.id.hangar_import_cancel).performClick();
        host.idle();
        // Cancel closes the import screen.
        assertFalse(host.top() instanceof HangarImportFragment);

        // A new token is kept.
        Robolectric.buildService(MessagingService.class, new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "device-token-1")).create().startCommand(0, 3);
        // The new token is stored as deviceToken in the personal_info preferences.
        assertEquals("device-token-1", host.activity().getSharedPreferences("personal_info", Context.MODE_PRIVATE)
                .getString("deviceToken", null));
    }

    @Test
    public void ownHangarItemsGoToTheSellList() {
        AppHost host = launchWithHangars("Sparrow Wing");
        ScreenSteps.signIn(host);
        AppNavigator.openHangarList(host.activity());
        host.idle();
        // "someone else" off: the hangar is the user's own.
        row(host, "Sparrow Wing").findViewById(R.id.hangar_someone_else).performClick();
        // With the someone-else toggle turned off, the selection set treats the hangar as the
        // user's own.
        assertTrue(AppComponentImpl.get(host.activity()).getSelectionSet().isOwnHangar("Sparrow Wing"));

        // Tap: the hangar's items with the available count; button 2002 switches to the sell count.
        row(host, "Sparrow Wing").performClick();
        host.idle();
        // The tap opens the hangar's items.
        assertTrue(host.top() instanceof HangarFragment);
        // Items first show their available count: one Aurelian Sparrow.
        assertEquals("1", count(host, "Aurelian Sparrow"));
        // The quantity button switches its label from available to sell; nothing is on sale yet,
        // so the ship's count is hidden and reads as "".
        withText(host, host.activity().getString(R.string.button_quantity, host.activity().getString(R.string.button_available))).performClick();
        host.idle();
        assertTrue(host.texts().contains(host.activity().getString(R.string.button_quantity, host.activity().getString(R.string.button_sell))));
        assertEquals("", count(host, "Aurelian Sparrow"));

        // Row bar of the ship: "Sell available" -> count dialog -> OK puts it on the sell list.
        itemRow(host, "Aurelian Sparrow").performClick();
        host.idle();
        withText(host, host.activity().getString(R.string.button_action_sell, host.activity().getString(R.string.button_available))).performClick();
        // OK in the count dialog puts the ship on sale, so its sell count now shows 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals("1", count(host, "Aurelian Sparrow"));

        // Back in the list: the hangar's other available items go to the sell list.
        host.activity().onBackPressed();
        host.idle();
        row(host, "Sparrow Wing").performLongClick();
        host.idle();
        row(host, "Sparrow Wing").findViewById(R.id.hangar_checked).performClick();
        ScreenSteps.process(host, R.string.sell_available_selected);
        // The toast reports how many items were added, 2 here.
        assertEquals(host.activity().getString(R.string.added_sell_item_count, 2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hangarFileFromAnotherAppOpensInTheItemsList() throws Exception {
        // Share: the files go out as content URIs of the app's FileProvider (the only test here that
        // uses it: FileProvider keeps its roots per process, and each test has another files dir).
        AppHost host = launchWithHangars("Tern Fleet", "Sparrow Wing");
        AppNavigator.openHangarList(host.activity());
        host.idle();
        row(host, "Tern Fleet").performLongClick();
        host.idle();
        row(host, "Tern Fleet").findViewById(R.id.hangar_checked).performClick();
        ScreenSteps.process(host, R.string.share_selected);
        // host.external records the intents sent out of the app; the last one wraps the share
        // intent in EXTRA_INTENT.
        Intent share = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI, not a file URI.
        assertEquals("content", shared.getScheme());
        host.activity().findViewById(R.id.selected_all).performLongClick();
        ScreenSteps.process(host, R.string.share_selected);
        share = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // Two hangars go as ACTION_SEND_MULTIPLE with two streams.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The shared file comes back as a content URI: its items are listed under the file name.
        host.deliver(new Intent(Intent.ACTION_VIEW, shared));
        assertTrue(host.waitFor(() -> host.top() instanceof HangarFragment && host.texts().contains("Borealis Tern"), 10000));
        assertTrue(host.texts().contains("Tern Fleet.hangar"));

        // Buy-back item image -> pledge ids -> the buy-back page in a browser.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        ShadowPackageManager packages = shadowOf(host.activity().getPackageManager());
        // A browser activity with an http VIEW filter is registered so the buy-back link has an
        // activity to resolve to.
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, web);
        itemRow(host, "Borealis Tern").findViewById(R.id.sell_item_image).performClick();
        // The first entry of the image's dialog picks the first pledge id, 21.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.idle();
        // The last outgoing intent holds the server's base URL followed by /pledge/buyback/21.
        assertEquals(server.baseUrl() + "/pledge/buyback/21", host.external.get(host.external.size() - 1).getDataString());

        // A file URI from a file manager.
        File download = new File(host.activity().getCacheDir(), "Download/fleet.hangar");
        // A copy outside the hangar directory, opened through a file URI, lists under its own file
        // name, fleet.hangar.
        download.getParentFile().mkdirs();
        Files.copy(new File(host.activity().getFilesDir(), "hangar/Tern Fleet.hangar").toPath(), download.toPath());
        host.deliver(new Intent(Intent.ACTION_VIEW, Uri.fromFile(download)));
        assertTrue(host.waitFor(() -> host.texts().contains("fleet.hangar") && host.texts().contains("Borealis Tern"), 10000));
    }

    /** Launches the app and imports the hangars through the app's import (HangarApi.importHangar). */
    private static AppHost launchWithHangars(String... names) {
        // Launches first, then imports each name in turn, waiting for its file before the next.
        AppHost host = AppHost.launch();
        File dir = new File(host.activity().getFilesDir(), "hangar");
        for (String name : names) {
            HangarApi hangars = AppComponentImpl.get(host.activity()).getHangarApi();
            // importHangar must report COMPLETE for every name.
            assertEquals(HangarApi.ImportResult.COMPLETE, hangars.importHangar(new String[]{HANGAR_JSON}, name, false));
            assertTrue(host.waitFor(() -> new File(dir, name + ".hangar").exists(), 10000));
        }
        return host;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> rowNames(AppHost host) {
        // Hangar names in the order the recycler view shows them.
        return ScreenSteps.column(host, R.id.hangar_recycler_view, R.id.hangar_name);
    }

    private static View row(AppHost host, String name) {
        return ScreenSteps.row(host, R.id.hangar_recycler_view, R.id.hangar_name, name);
    }

    private static int sendState(AppHost host, String name) {
        ImageView view = row(host, name).findViewById(R.id.hangar_send_state);
        // The drawable's level when the image is visible, otherwise 0.
        return view.getVisibility() == View.VISIBLE ? view.getDrawable().getLevel() : 0;
    }

    private static View itemRow(AppHost host, String name) {
        return ScreenSteps.row(host, R.id.hangar_items_recycler_view, R.id.sell_item_dest_name, name);
    }

    private static String count(AppHost host, String name) {
        TextView count = itemRow(host, name).findViewById(R.id.sell_item_special_count);
        // A hidden count reads as an empty string, so "" means hidden.
        return count.isShown() ? count.getText().toString() : "";
    }

    private static View withText(AppHost host, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the activity's window only, not dialog windows; FIND_VIEWS_WITH_TEXT matches
        // views whose text contains the string, ignoring case, and the first shown match is
        // returned.
        host.activity().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        // No shown view has the text, so the test fails here.
        throw new AssertionError("no view " + text);
    }
}
