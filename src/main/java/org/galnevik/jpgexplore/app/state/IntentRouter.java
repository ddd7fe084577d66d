/*
 * Implements navigation through a registry that maps intent-action strings to fragment factories,
 * plus a FragmentStack that records the screens opened so far. A push builds the entry's info from
 * the registry, puts it on the stack and then replaces the single root_layout container with a
 * fresh fragment built for that tag. If the fragment can't be built, the push is popped again, so
 * the stack and the screen stay in step. Back navigation and restoring a saved stack both end by
 * showing an entry through the same path. Saving requires the visible fragment to match the top of
 * the stack.
 */
package org.galnevik.jpgexplore.app.state;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.buylist.BuyItemFragment;
import org.galnevik.jpgexplore.buylist.BuyListFragment;
import org.galnevik.jpgexplore.buylist.BuyListFragment2;
import org.galnevik.jpgexplore.buylist.BuyListFragment3;
import org.galnevik.jpgexplore.buylist.HangarFragment;
import org.galnevik.jpgexplore.buylist.HangarImportFragment;
import org.galnevik.jpgexplore.buylist.HangarListFragment;
import org.galnevik.jpgexplore.buylist.ImportDataFragment;
import org.galnevik.jpgexplore.buylist.IssuesReportFragment;
import org.galnevik.jpgexplore.buylist.SellerItemsFragment;
import org.galnevik.jpgexplore.buylist.SellerListFragment;
import org.galnevik.jpgexplore.buylist.SellerProfileFragment;
import org.galnevik.jpgexplore.buylist.UpgradePathSettingsFragment;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.FragmentRegistry;
import org.galnevik.jpgexplore.navigation2.FragmentStack;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;
import org.galnevik.jpgexplore.navigation2.Navigator;
import org.galnevik.jpgexplore.navigation2.Persistable;
import org.galnevik.jpgexplore.screen.Ship3dFragment;
import org.galnevik.jpgexplore.screen.BasicShipInfoFragment;
import org.galnevik.jpgexplore.screen.HardpointsFragment;
import org.galnevik.jpgexplore.screen.ManufacturerShipsFragment;
import org.galnevik.jpgexplore.screen.MapFragment;
import org.galnevik.jpgexplore.screen.SettingsFragment;
import org.galnevik.jpgexplore.screen.ShipListFragment;
import org.galnevik.jpgexplore.screen.ShipPreviewFragment;
import org.galnevik.jpgexplore.screen.SpecCompareFragment;
import org.galnevik.jpgexplore.screen.StartFragment;

public final class IntentRouter implements Navigator {
	/**
	 * The router's own history. The FragmentManager back stack is never used, so back navigation
	 * goes only through this stack.
	 */
	private final FragmentStack stack = new FragmentStack();
	/**
	 * Maps each action string to its factory. getTop also hands it out as the FragmentFactory.
	 */
	private final FragmentRegistry registry = new FragmentRegistry();
	/**
	 * The action types for which popTo answers true; only the settings screen is added.
	 */
	private final Set<String> intentNames = new HashSet<>();

	IntentRouter(AppComponent component) {
		registry.register("org.galnevik.jpgexplore.intent.SHOW_START_SCREEN", StartFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_SETTINGS", SettingsFragment.FACTORY);
		intentNames.add("org.galnevik.jpgexplore.intent.SHOW_SETTINGS");

		registry.register("org.galnevik.jpgexplore.intent.SHOW_SHIP_LIST", ShipListFragment.FACTORY);

		registry.register("org.galnevik.jpgexplore.intent.SHOW_BASIC_SHIP_INFO", BasicShipInfoFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_MANUFACTURER_SHIP_LIST", ManufacturerShipsFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_SHIP_SPEC_COMPARE", SpecCompareFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_SHIP_PREVIEW", ShipPreviewFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_SHIP_3D_PREVIEW", Ship3dFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_SHIP_HARDPOINTS", HardpointsFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_SHIP_MAP", MapFragment.FACTORY);

		registry.register("org.galnevik.jpgexplore.intent.SHOW_BUY_LIST", BuyListFragment2.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_BUY_ITEM", BuyItemFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_SELLER_PROFILE", SellerProfileFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_UPGRADE_PATHS", BuyListFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_SAVED_UPGRADE_PATHS", BuyListFragment3.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_UPGRADE_SEARCH_SETTINGS", UpgradePathSettingsFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_SELLER_LIST", SellerListFragment.FACTORY);

		// The only registration that uses a factory built with the component; every other
		// registration uses a static FACTORY.
		registry.register("org.galnevik.jpgexplore.intent.SHOW_IMPORT_HANGAR", new HangarImportFragment.HangarImportFactory(component));
		registry.register("org.galnevik.jpgexplore.intent.SHOW_IMPORT_DATA", ImportDataFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_HANGAR_ITEMS_LIST", HangarFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_HANGAR_LIST", HangarListFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_SELLER_ITEMS_LIST", SellerItemsFragment.FACTORY);
		registry.register("org.galnevik.jpgexplore.intent.SHOW_SHEET_SYNC_ISSUES_REPORT", IssuesReportFragment.FACTORY);
	}

	/**
	 * Returns false and changes nothing when the tag has no factory. Otherwise the new fragment
	 * replaces whatever is in root_layout. commit applies the change asynchronously and throws if
	 * the activity has already saved its state.
	 */
	private boolean showEntry(FragmentActivity activity, FragmentStack.StackEntry entry) {
		ManagedFragment fragment = registry.createFragment(entry.getTag());
		if (fragment != null) {
			// entries with the 0x10000000 state flag are shown without a transition
			final int anim = (entry.getInfo().getState() & 0x10000000) != 0 ? 0 : FragmentTransaction.TRANSIT_FRAGMENT_FADE;

			fragment.setArguments(entry.getInfo().getArguments());

			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.root_layout, fragment);
			transaction.setTransition(anim);
			// Clears any custom animations, so only the fade or no-transition choice above takes
			// effect.
			transaction.setCustomAnimations(0, 0);
			transaction.commit();

			return true;
		}

		return false;
	}

	/**
	 * Returns the first visible ManagedFragment in FragmentManager order, or null when none is
	 * visible.
	 */
	private ManagedFragment findVisibleFragment(FragmentActivity activity) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment instanceof ManagedFragment) {
				if (fragment.isVisible()) {
					return (ManagedFragment) fragment;
				}
			}
		}

		return null;
	}

	/**
	 * A visible fragment counts only when its id equals the id of the stack's top entry; otherwise
	 * this returns null.
	 */
	private ManagedFragment findTopFragment(FragmentActivity activity) {
		ManagedFragment fragment = findVisibleFragment(activity);
		if (fragment != null) {
			FragmentStack.StackEntry top = stack.top();
			if (top != null && top.getId() == fragment.getFragmentId()) {

				return fragment;
			}
		}

		return null;
	}

	/**
	 * Push, then show. A failed show pops the new entry again, and a null result from push means
	 * nothing is shown at all.
	 */
	public boolean replaceAndShow(FragmentActivity activity, String type, NavEntry navEntry) {
		FragmentStack.StackEntry entry = stack.push(type, navEntry);
		if (entry != null) {
			if (showEntry(activity, entry)) {

				return true;
			} else {
				stack.pop();
			}
		}

		return false;
	}

	@Override
	public FragmentStack findEntry(FragmentActivity activity) {
		ManagedFragment fragment = findTopFragment(activity);
		if (fragment != null) {
			boolean saved = fragment.saveState();
			if (saved) {

				return stack;
			}
		}

		return null;
	}

	@Override
	public FragmentFactory getTop() {
		return registry;
	}

	@Override
	public Persistable getEntryAt(int index) {
		FragmentStack.StackEntry entry = stack.findById(index);

		return entry != null ? entry.getState() : null;
	}

	@Override
	public boolean push(FragmentActivity activity, String type, Bundle args, int anim) {
		NavEntry info = registry.createInfo(type, args);
		if (info == null) {
			Log.i("FragmentManager", "Ignore start fragment with unknown type or bad params: " + type);

			return false;
		}

		info.setState(anim);

		return replaceAndShow(activity, type, info);
	}

	@Override
	public boolean pushEntry(FragmentActivity activity, String type, NavEntry state) {
		stack.clear();

		return replaceAndShow(activity, type, state);
	}

	@Override
	public boolean attach(FragmentActivity activity, FragmentStack fragmentStack) {
		if (!fragmentStack.isEmpty()) {
			stack.clear();
			stack.addAll(fragmentStack);

			FragmentStack.StackEntry entry = stack.top();
			if (entry != null) {
				if (showEntry(activity, entry)) {

					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean popTo(String fragmentName) {
		return fragmentName != null && intentNames.contains(fragmentName);
	}

	@Override
	public boolean attachNamed(String saveToken, NavEntry state) {
		return stack.replaceByName(saveToken, state);
	}

	@Override
	public boolean remove(FragmentActivity activity) {
		final FragmentStack.StackEntry entry = stack.pop();

		return entry != null ? showEntry(activity, entry) : false;
	}

	@Override
	public boolean removeNamed(String tag) {
		final FragmentStack.StackEntry top = stack.top();

		return top == null || top.getTag().equals(tag);
	}
}
