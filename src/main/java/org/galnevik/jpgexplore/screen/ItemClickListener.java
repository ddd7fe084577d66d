/*
 * Dialog click handler that opens the 3D ship preview for the item picked at index which, passing
 * the position captured at construction, then cancels the dialog.
 */
package org.galnevik.jpgexplore.screen;

import android.content.DialogInterface;

import java.util.List;

import org.galnevik.jpgexplore.navigation.AppNavigator;

class ItemClickListener implements DialogInterface.OnClickListener {

	final ShipPreviewFragment owner;
	final List items;
	final int position;

	ItemClickListener(ShipPreviewFragment owner, List items, int position) {
		this.owner = owner;
		this.items = items;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Items must hold Integer values: the cast unboxes the element, and any other type throws
		// ClassCastException.
		AppNavigator.openShipPreview3D(owner.getContext(), (int)items.get(which), position);
		dialog.cancel();
	}
}
