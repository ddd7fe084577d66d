/*
 * Dialog listener that dismisses the owner's dialog stack and, when the entered text differs from
 * the original value, asks the owner's hangar repository to move the file from the old name to the
 * new one.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.DialogInterface;

import org.galnevik.jpgexplore.ui.dialog.InputTextDialog;

class RenameClickListener implements DialogInterface.OnClickListener {
    final HangarListFragment owner;
    final String value;

    RenameClickListener(HangarListFragment owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dialogStack.dismiss();
        final InputTextDialog input = (InputTextDialog) dialog;
        // Text equal to the original value skips the move, so confirming without an edit does
        // nothing.
        if (input != null && !input.getText().equals(this.value)) {
            owner.hangarRepo.moveHangarFile(this.value, input.getText(), owner);
        }
    }
}
