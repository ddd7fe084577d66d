/*
 * Tracks which child of a path row is expanded by storing its index in the owner's selectedIndex,
 * or -1 on collapse. It then tells the path listener the row position and the child index.
 */
package org.galnevik.jpgexplore.list.adapter.item;

class UpgradeSelectionListener implements SellItemHolder.ExpandCallback {

    final int position;
    final UpgradePathViewHolder owner;

    UpgradeSelectionListener(UpgradePathViewHolder owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onExpand(boolean isExpanded, int adapterPosition) {
        this.owner.selectedIndex = isExpanded ? position : -1;

        // Notify the path listener of the toggle
        if (this.owner.listener != null) {
            this.owner.listener.onItemToggled(isExpanded, owner.getAdapterPosition(), position);
        }
    }

}
