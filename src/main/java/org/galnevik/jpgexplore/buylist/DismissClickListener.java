/*
 * Dialog button listener whose only effect, for any button, is dismissing the owning fragment's
 * dialog stack.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final HangarListFragment owner;

    DismissClickListener(HangarListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dialogStack.dismiss();
    }
}
