/*
 * Adapts a position-based click callback into one that carries a trade item. The position is
 * dropped, and the owner's item click listener, if set, receives the view, the captured item and
 * the long-press flag.
 */
package org.galnevik.jpgexplore.list.adapter.item;

import android.view.View;

import app.model.TradeItem;

import org.galnevik.jpgexplore.adapter.ItemClickListener;

class UpgradeItemClickListener implements ItemClickListener {

    final TradeItem path;
    final UpgradePathViewHolder owner;

    UpgradeItemClickListener(UpgradePathViewHolder owner, TradeItem path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onItemClick(View view, int position, boolean isLongPress) {
        if (this.owner.itemClickListener != null) {
            this.owner.itemClickListener.onItemClick(view, path, isLongPress);
        }
    }

}
