/*
 * Passes a click in a SellPriceDialog, with its owner fragment and the selection set captured at
 * construction, to SellerItemsFragment.onSellPriceClick; any other dialog type fails the cast.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.DialogInterface;

import java.util.Set;

import org.galnevik.jpgexplore.ui.dialog.SellPriceDialog;

class SelectionDialogListener implements DialogInterface.OnClickListener
{
    final SellerItemsFragment owner;
    final Set selection;

    SelectionDialogListener(SellerItemsFragment owner, Set selection)
    {
        this.owner = owner;
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SellerItemsFragment.onSellPriceClick(owner, (SellPriceDialog)dialog, selection, which);
    }
}
