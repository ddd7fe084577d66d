/*
 * Dialog listener that asks the owner's hangar repository to clean up the given files, passing the
 * owner along, and only then dismisses the dialog stack. The pressed button is not checked.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.DialogInterface;

import java.util.Collection;

class SellAllClickListener implements DialogInterface.OnClickListener {
    final HangarListFragment owner;
    final Collection items;

    SellAllClickListener(HangarListFragment owner, Collection items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.hangarRepo.cleanupFiles(items, owner);
        owner.dialogStack.dismiss();
    }
}
