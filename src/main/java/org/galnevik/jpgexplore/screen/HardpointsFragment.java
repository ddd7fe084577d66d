/*
 * Lists a ship's hardpoints grouped by component category, using a set of groups fixed once for
 * the class. When the view is ready, it takes the ship collection from the app component. It then
 * wires the adapter to this fragment as its item-click and spec-box listener. If the ship
 * arguments name a ship the collection knows, it loads that ship's hardpoints and shows its name
 * in the bar. Item clicks clear or advance the adapter's selection, spec-box clicks toggle a
 * hardpoint, and adapter and list state travel through the state bundle on save and restore.
 */
package org.galnevik.jpgexplore.screen;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.model.ComponentCategory;
import app.model.ComponentType;
import app.model.Loadout2;
import app.model.Ship;
import app.model.ShipComponent;
import app.cache.store.ShipCollection;

import java.util.ArrayList;
import java.util.List;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.adapter.HardpointAdapter;
import org.galnevik.jpgexplore.adapter.ItemClickListener;
import org.galnevik.jpgexplore.adapter.SpecBoxListener;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.args.ShipArgs;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.ui.ItemsFilterBar;
import org.galnevik.jpgexplore.ui.ListLayoutManager;
import org.galnevik.jpgexplore.ui.ListRecyclerView;
import org.galnevik.jpgexplore.ui.SpecBoxView;

public final class HardpointsFragment extends HelpTipFragment implements SpecBoxListener, ItemClickListener {

	public static final FragmentFactory FACTORY = new BundleFragmentFactory();
	/**
	 * Five groups, one per category, each listing the component types shown under it; built in the
	 * static block and shared by every instance.
	 */
	private static final List<Loadout2> HARDPOINT_GROUPS;

	static {
		// One builder per category; the order of the add calls here is the order of the groups in
		// HARDPOINT_GROUPS.
		Loadout2.LoadoutBuilder builder = new Loadout2.LoadoutBuilder(ComponentCategory.AVIONIC);
		builder.addEntry(ComponentType.RADAR);
		builder.addEntry(ComponentType.COMPUTER);
		HARDPOINT_GROUPS = new ArrayList<>();
		HARDPOINT_GROUPS.add(builder.build());
		builder = new Loadout2.LoadoutBuilder(ComponentCategory.SYSTEM);
		builder.addEntry(ComponentType.POWER_PLANT);
		builder.addEntry(ComponentType.COOLER);
		builder.addEntry(ComponentType.SHIELD_GENERATOR);
		HARDPOINT_GROUPS.add(builder.build());
		builder = new Loadout2.LoadoutBuilder(ComponentCategory.PROPULSION);
		builder.addEntry(ComponentType.FUEL_INTAKE);
		builder.addEntry(ComponentType.FUEL_TANK);
		builder.addEntry(ComponentType.QUANTUM_DRIVE);
		builder.addEntry(ComponentType.JUMP_MODULE);
		builder.addEntry(ComponentType.QUANTUM_FUEL_TANK);
		HARDPOINT_GROUPS.add(builder.build());
		builder = new Loadout2.LoadoutBuilder(ComponentCategory.THRUSTER);
		builder.addEntry(ComponentType.MAIN_THRUSTER);
		builder.addEntry(ComponentType.MANEUVERING_THRUSTER);
		HARDPOINT_GROUPS.add(builder.build());
		builder = new Loadout2.LoadoutBuilder(ComponentCategory.WEAPON);
		builder.addEntry(ComponentType.WEAPON);
		builder.addEntry(ComponentType.TURRET);
		builder.addEntry(ComponentType.MISSILE);
		builder.addEntry(ComponentType.UTILITY_ITEM);
		HARDPOINT_GROUPS.add(builder.build());
	}

	private ShipCollection database;
	private ListRecyclerView recyclerView;
	private HardpointAdapter adapter;
	private ItemsFilterBar filterBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ship_hardpoints_fragment, container, false);
	}

	@Override
	public void onViewReady(Context context, View view, Bundle savedInstanceState) {
		super.onViewReady(context, view, savedInstanceState);
		AppComponent appComponent = AppComponentImpl.get(context);
		database = appComponent.getShipCollection();
		adapter = new HardpointAdapter(context, HARDPOINT_GROUPS);
		filterBar = view.findViewById(R.id.hardpoints_list_bar);
		filterBar.setHeaderText(R.string.hardpoints_info_ex);
		filterBar.setFilterVisible(false);
		// setZ exists only from API 21; on older versions the bar keeps its default drawing order.
		if (Build.VERSION.SDK_INT >= 21) {
			filterBar.setZ(10);
		}
		recyclerView = view.findViewById(R.id.hardpoints_recycler_view);
		recyclerView.setLayoutManager(new ListLayoutManager(context));
		recyclerView.setAdapter(adapter);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
		recyclerView.addItemDecoration(itemDecoration);
		adapter.setItemClickListener(this);
		adapter.setSpecBoxListener(this);
		ShipArgs args = ShipArgs.fromBundle(getArguments());
		// Without ship arguments, no loadout or header name is set.
		if (args != null) {
			showShipHeader(context, args);
		}
		// Restore comes after the loadout is set, so it is applied last.
		if (savedInstanceState != null) {
			adapter.restoreState(savedInstanceState);
			recyclerView.restoreState(savedInstanceState);
		}
	}

	@Override
	public void onItemClick(View view, int position, boolean selected) {
		// A click on an already selected row clears it; any other click moves the selection on
		// through selectNext from that position.
		if (selected) {
			adapter.clearSelection(position);
		} else {
			adapter.selectNext(position);
		}
	}

	@Override
	public void onSpecBoxClick(SpecBoxView view, int position, ShipComponent component, boolean showWarnings) {
		// Clicks that ask for warnings leave the hardpoint untouched; only plain clicks toggle the
		// component at that position.
		if (!showWarnings) {
			adapter.toggleHardpoint(position, component);
		}
	}

	@Override
	public boolean onSaveState(Bundle outState) {
		super.onSaveState(outState);
		recyclerView.saveState(outState);
		adapter.saveState(outState);
		return true;
	}

	@Override
	public void onClose() {
		// Listeners are dropped before the base close, so the adapter holds no reference back to
		// this fragment.
		adapter.setItemClickListener(null);
		adapter.setSpecBoxListener(null);
		super.onClose();
	}

	private void showShipHeader(Context context, ShipArgs args) {
		// If the collection has no ship for the id, the header info and loadout stay unset.
		Ship ship = database.getShip(args.getShipId());
		if (ship != null) {
			filterBar.setHeaderInfoText(ship.getDisplayName());
			adapter.setLoadout(ship.getHardpoints());
		}
	}
}
