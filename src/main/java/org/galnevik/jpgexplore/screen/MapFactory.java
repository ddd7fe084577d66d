/*
 * Creates a MapFragment for any tag and wraps the given bundle in ShipArgs as the navigation
 * entry; neither method reads the tag.
 */
package org.galnevik.jpgexplore.screen;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;
import org.galnevik.jpgexplore.args.ShipArgs;

final class MapFactory implements FragmentFactory {

	@Override
	public ManagedFragment createFragment(String tag) {
		return new MapFragment();
	}

	@Override
	public NavEntry createInfo(String tag, Bundle bundle) {
		return new ShipArgs(bundle);
	}
}
