/*
 * Creates a ShipListFragment for any tag and wraps the given bundle in FilterArgs as the
 * navigation entry; the tag is unused.
 */
package org.galnevik.jpgexplore.screen;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;
import org.galnevik.jpgexplore.args.FilterArgs;

final class ShipListFactory implements FragmentFactory {

	@Override
	public ManagedFragment createFragment(String tag) {
		return new ShipListFragment();
	}

	@Override
	public NavEntry createInfo(String tag, Bundle bundle) {
		return new FilterArgs(bundle);
	}
}
