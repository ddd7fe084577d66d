/*
 * Ties a path result to a button bar listener, so a press goes back to the owning holder's
 * dispatchButtonClick together with that path and the button id.
 */
package org.galnevik.jpgexplore.list.adapter.item;

import app.search.ranking.Result;

import org.galnevik.jpgexplore.ui.ButtonBarLayout;

class UpgradeButtonListener implements ButtonBarLayout.OnButtonClickListener {

    final Result path;
    final UpgradePathViewHolder owner;

    UpgradeButtonListener(UpgradePathViewHolder owner, Result path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onButtonClick(ButtonBarLayout group, int id) {
        this.owner.dispatchButtonClick(group, this.path, id);
    }

}
