/*
 * Passes a click in a SellCountDialog, with its owner fragment and the item captured at
 * construction, to SellerItemsFragment.onSellCountClick; any other dialog type fails the cast.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.DialogInterface;

import app.model.SellItem;
import org.galnevik.jpgexplore.ui.dialog.SellCountDialog;

class ItemDialogListener implements DialogInterface.OnClickListener
{
    final SellerItemsFragment owner;
    final SellItem item;

    ItemDialogListener(SellerItemsFragment owner, SellItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SellerItemsFragment.onSellCountClick(owner, (SellCountDialog)dialog, item, which);
    }
}
