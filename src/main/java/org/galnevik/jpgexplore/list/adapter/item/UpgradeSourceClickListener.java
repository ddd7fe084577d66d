/*
 * Turns a child row's button bar press into a call on the owner's item button listener, replacing
 * the position argument with the captured trade item. Nothing happens if no listener is set.
 */
package org.galnevik.jpgexplore.list.adapter.item;

import app.model.TradeItem;

import org.galnevik.jpgexplore.adapter.ButtonBarListener;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;

class UpgradeSourceClickListener implements ButtonBarListener {

    final TradeItem path;
    final UpgradePathViewHolder owner;

    UpgradeSourceClickListener(UpgradePathViewHolder owner, TradeItem path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onButtonBarClick(ButtonBarLayout group, int position, int id) {
        if (this.owner.itemButtonListener != null) {
            this.owner.itemButtonListener.onButtonClick(group, this.path, id);
        }
    }

}
