/*
 * Handles a tap in the pledge-ID list dialog: when the item passes hasFlagBitOne, the ID in the
 * tapped row opens as a web page through DialogFactory.openPledgeUrl, and the dialog is cancelled
 * in every case.
 */
package org.galnevik.jpgexplore.navigation;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import app.model.TradeItem;

import java.lang.ref.WeakReference;

final class AdapterClickListener implements DialogInterface.OnClickListener {

    final TradeItem pledge;
    /**
     * Held weakly so the listener does not keep the context alive; once the reference is cleared,
     * the tap only cancels the dialog.
     */
    final WeakReference contextRef;
    final ArrayAdapter adapter;

    AdapterClickListener(TradeItem pledge, WeakReference contextRef, ArrayAdapter adapter) {
        super();
        this.pledge = pledge;
        this.contextRef = contextRef;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (pledge.hasFlagBitOne()) {
            Context context = (Context)contextRef.get();
            Integer pledgeId = (Integer)adapter.getItem(which);
            if (context != null && pledgeId != null) {
                DialogFactory.openPledgeUrl(context, pledgeId.intValue());
            }
        }
        dialog.cancel();
    }
}
