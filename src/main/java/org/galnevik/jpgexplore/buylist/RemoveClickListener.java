/*
 * Dialog listener that dismisses the owner's dialog stack, then reads the text typed into the
 * InputTextDialog and asks the owner to move the stored items using that text.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.DialogInterface;

import org.galnevik.jpgexplore.ui.dialog.InputTextDialog;

import java.util.Collection;

class RemoveClickListener implements DialogInterface.OnClickListener {
    final HangarListFragment owner;
    final Collection items;

    RemoveClickListener(HangarListFragment owner, Collection items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissal comes first and happens whichever button was pressed.
        owner.dialogStack.dismiss();
        final InputTextDialog input = (InputTextDialog) dialog;
        if (input != null) {
            owner.moveHangars(items, input.getText());
        }
    }
}
