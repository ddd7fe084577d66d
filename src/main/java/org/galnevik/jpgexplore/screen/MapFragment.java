/*
 * Shows the ship map screen: it inflates its layout, reads the ship arguments once the view is
 * ready, and leaves saving and closing to HelpTipFragment.
 */
package org.galnevik.jpgexplore.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.args.ShipArgs;

public final class MapFragment extends HelpTipFragment {

	public static final FragmentFactory FACTORY = new MapFactory();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ship_map_fragment, container, false);
	}

	@Override
	public void onViewReady(Context context, View view, Bundle savedInstanceState) {
		super.onViewReady(context, view, savedInstanceState);
		// fromBundle may return null, hence the check before reading the ship id.
		ShipArgs args = ShipArgs.fromBundle(getArguments());
		if (args != null) {
			args.getShipId();
		}
	}

	@Override
	public boolean onSaveState(Bundle outState) {
		// Only the base class state is written; the screen keeps none of its own.
		super.onSaveState(outState);
		return true;
	}

	@Override
	public void onClose() {
		super.onClose();
	}
}
