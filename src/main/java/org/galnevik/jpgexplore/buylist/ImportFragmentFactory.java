/*
 * Creates the import screen: createFragment returns a new ImportDataFragment whatever the tag, and
 * createInfo rebuilds the navigation entry from the bundle through FragmentArgs.
 */
package org.galnevik.jpgexplore.buylist;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;

final class ImportFragmentFactory implements FragmentFactory {

	@Override
	public ManagedFragment createFragment(String tag) {
		return new ImportDataFragment();
	}

	@Override
	public NavEntry createInfo(String tag, Bundle bundle) {
		return FragmentArgs.fromBundle(bundle);
	}
}
