package org.galnevik.jpgexplore.buylist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.galnevik.jpgexplore.AppHost;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.ui.dialog.ChoiceAdapter;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps a user takes on this package's screens and lookups of their list rows, shared by its tests. */
final class ScreenSteps {
    private ScreenSteps() {
    }

    /** Signs in on the start screen (long press on its image); the sign-in answer comes back as request code 1's result. */
    static void signIn(AppHost host) {
        host.activity().onBackPressed();
        host.idle();
        host.activity().findViewById(R.id.waiter_image).performLongClick();
        host.idle();
        Intent started = host.external.remove(host.external.size() - 1);
        shadowOf(host.activity()).receiveResult(started, Activity.RESULT_OK, started);
        host.idle();
    }

    /** The selection panel's Process button, then one of the actions. */
    static void process(AppHost host, int choice) {
        host.activity().findViewById(R.id.selected_process).performClick();
        host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ChoiceAdapter) adapter).getItem(i).textRes == choice) {
                shadowOf(dialog).clickOnItem(i);
                host.idle();
                return;
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    /** The texts of the TextView textId in the shown rows of the list listId, top down. */
    static List<String> column(AppHost host, int listId, int textId) {
        RecyclerView list = host.activity().findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The shown row of the list listId whose TextView textId reads text. */
    static View row(AppHost host, int listId, int textId, String text) {
        List<String> texts = column(host, listId, textId);
        if (!texts.contains(text)) {
            throw new AssertionError("no row " + text + " in " + texts);
        }
        return ((RecyclerView) host.activity().findViewById(listId)).getChildAt(texts.indexOf(text));
    }
}
