/*
 * Lets the user edit an ordered chain of ships, with a direction item between every two
 * neighbouring ship items. The append, prepend, remove and clear methods keep the view container,
 * pathItems and directionItems in step, and setUpgradePath and restoreState rebuild the chain
 * through appendShip. Every direction item shows the one shared searchDirection. Item clicks come
 * back through onItemClick and are passed on as indexes, and the structural edits take a
 * raiseChange flag that decides whether the path-change listener fires. Set the ship database
 * before adding ships, because each new ship item takes the database and the sorted list at
 * creation.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.cache.store.ShipCollection;
import app.model.Direction;
import app.model.Ship;
import app.model.UpgradePath;
import app.util.CollectionUtil;
import app.util.CompareUtil;
import app.util.FormatException;
import app.data.sort.ScoreComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.ui.upgrade.DirectionViewHolder;
import org.galnevik.jpgexplore.ui.upgrade.ShipUpgradeViewHolder;
import org.galnevik.jpgexplore.ui.upgrade.ViewHolder;

public final class UpgradePathEditLayout extends FrameLayout implements ViewHolder.ClickListener {
	private static final String LOG_TAG = UpgradePathEditLayout.class.getSimpleName();

	/**
	 * Ship items in path order. Every mutator here keeps directionItems exactly one entry shorter
	 * than this list whenever it is not empty.
	 */
	private final ArrayList<ShipUpgradeViewHolder> pathItems = new ArrayList<>();

	private final ArrayList<DirectionViewHolder> directionItems = new ArrayList<>();

	private ShipCollection shipDatabase;
	private LinearLayout itemsContainer;

	private OnPathChangeListener pathChangeListener;
	private OnPathDirectionClickListener pathDirectionClickListener;
	private OnPathItemClickListener pathItemClickListener;

	private Direction searchDirection = Direction.DIRECT;
	/**
	 * Sorted ship list handed to each new ship item. It stays empty until a non-null database is
	 * set.
	 */
	private List<Ship> filteredShips = new ArrayList<>();

	public UpgradePathEditLayout(Context context) {
		super(context);
		setupView(context);
	}

	public UpgradePathEditLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	public UpgradePathEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupView(context);
	}

	public UpgradePathEditLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setupView(context);
	}

	private DirectionViewHolder createDirectionItem() {
		final View itemView = LayoutInflater.from(getContext()).inflate(
			R.layout.upgrade_path_direction_item,
			itemsContainer,
			false);
		final DirectionViewHolder holder = new DirectionViewHolder(itemView);
		// New direction items take the current shared direction, and setSearchDirection rebinds
		// existing ones.
		holder.bind(searchDirection);
		holder.setClickListener(this);
		return holder;
	}

	private ShipUpgradeViewHolder createShipItem(int shipId) {
		final View itemView = LayoutInflater.from(getContext()).inflate(
			R.layout.upgrade_path_item,
			itemsContainer,
			false);
		// Uses whichever database is set at this moment, so if none has been set the holder
		// receives null.
		final ShipUpgradeViewHolder holder = new ShipUpgradeViewHolder(itemView, shipDatabase);
		holder.setShips(filteredShips);
		holder.selectShip(shipId);
		holder.setClickListener(this);
		return holder;
	}

	private void notifyPathChanged() {
		if (pathChangeListener != null) {
			pathChangeListener.onPathChanged(this);
		}
	}

	private void setupView(Context context) {
		final View containerView = LayoutInflater.from(context).inflate(R.layout.upgrade_path_edit_layout, this);
		itemsContainer = containerView.findViewById(R.id.upgrade_path_items);
	}

	/**
	 * Returns -1 for an index outside the path, the same value getUpgradePath treats as no
	 * selection.
	 */
	public int getShipIdAt(int index) {
		if (index >= 0 && index < pathItems.size()) {
			return pathItems.get(index).getSelectedShipId();
		}
		return -1;
	}

	public void prependShip(int shipId, boolean raiseChange) {
		// A direction item is needed only when a ship already exists. It is inserted at 0 first,
		// and the new ship then goes in front of it, giving the order ship, direction, old first
		// ship.
		if (!pathItems.isEmpty()) {
			final DirectionViewHolder directionHolder = createDirectionItem();
			itemsContainer.addView(directionHolder.getView(), 0);
			directionItems.add(0, directionHolder);
		}

		final ShipUpgradeViewHolder holder = createShipItem(shipId);
		itemsContainer.addView(holder.getView(), 0);
		pathItems.add(0, holder);

		if (raiseChange) {
			notifyPathChanged();
		}
	}

	public void restoreState(Bundle bundle) {
		// Replaces the path only when the bundle holds a saved path; otherwise the current items
		// stay.
		final int[] pathIds = bundle.getIntArray("searchPath");
		if (pathIds != null) {
			clearItems(false);
			for (int pathId : pathIds) {
				// Rebuilding through appendShip restores the direction items between ships and
				// raises no change event.
				appendShip(pathId, false);
			}
		}

		try {
			// A missing key defaults to the current direction's name, which keeps the direction as
			// it is. An unknown name throws FormatException, which is logged and leaves the
			// direction unchanged.
			final String direction = bundle.getString("searchDir", searchDirection.name());
			setSearchDirection(CompareUtil.enumValueOrThrow(Direction.class, direction));
		}
		catch (FormatException fe) {
			Log.e(LOG_TAG, "Can't restore search direction: ", fe);
		}
	}

	public void setUpgradePath(UpgradePath upgradePath, boolean raiseChange) {
		clearItems(false);

		for (int i = 0; i < upgradePath.getLength(); i++) {
			appendShip(upgradePath.getIdAt(i), false);
		}

		if (raiseChange) {
			notifyPathChanged();
		}
	}

	@Override
	public void onItemClick(ViewHolder viewHolder, View clickedView) {
		if (viewHolder instanceof ShipUpgradeViewHolder) {
			if (pathItemClickListener != null) {
				// Indexes are looked up at click time, so they follow earlier inserts and
				// removals. A holder no longer in the list gives -1 and the click is ignored.
				final int index = pathItems.indexOf(viewHolder);
				if (index >= 0) {
					pathItemClickListener.onPathItemClick(this, index, clickedView);
				}
			}
		}
		else if (viewHolder instanceof DirectionViewHolder) {
			if (pathDirectionClickListener != null) {
				final int index = directionItems.indexOf(viewHolder);
				if (index >= 0) {
					pathDirectionClickListener.onPathDirectionClick(this, index);
				}
			}
		}
	}

	public void clearItems(boolean raiseChange) {
		itemsContainer.removeAllViews();
		pathItems.clear();
		directionItems.clear();

		if (raiseChange) {
			notifyPathChanged();
		}
	}

	public void appendShip(int shipId, boolean raiseChange) {
		if (!pathItems.isEmpty()) {
			final DirectionViewHolder directionHolder = createDirectionItem();
			itemsContainer.addView(directionHolder.getView());
			directionItems.add(directionHolder);
		}

		final ShipUpgradeViewHolder holder = createShipItem(shipId);
		itemsContainer.addView(holder.getView());
		pathItems.add(holder);

		if (raiseChange) {
			notifyPathChanged();
		}
	}

	public void saveState(Bundle bundle) {
		// Stores each item's selected id in path order, under the keys that restoreState reads.
		final int[] pathIds = new int[pathItems.size()];
		int index = 0;
		for (ShipUpgradeViewHolder holder : pathItems) {
			pathIds[index] = holder.getSelectedShipId();
			index++;
		}
		bundle.putIntArray("searchPath", pathIds);
		bundle.putString("searchDir", searchDirection.name());
	}

	public void removeFirstShip(boolean raiseChange) {
		removeShipAt(0, raiseChange);
	}

	public void removeLastShip(boolean raiseChange) {
		removeShipAt(pathItems.size() - 1, raiseChange);
	}

	public void removeShipAt(int index, boolean raiseChange) {
		final int initialCount = pathItems.size();
		// Out-of-range indexes do nothing and raise no change. This includes the -1 that
		// removeLastShip passes on an empty path.
		if (index >= 0 && index < initialCount) {
			final ShipUpgradeViewHolder shipHolder = pathItems.remove(index);
			itemsContainer.removeView(shipHolder.getView());

			if (initialCount > 1) {
				// With n ships there are n-1 direction items. Removing a ship in the second half
				// drops the direction before it; otherwise the one after it is dropped. For n=3,
				// mid is 1: index 0 drops direction 0, index 1 drops direction 0, and index 2
				// drops direction 1. For n of 2 or more, mid is at least 1, so index-1 never goes
				// below 0.
				final int midIndex = initialCount / 2;
				final int directionIndex = index >= midIndex ? index - 1 : index;
				final DirectionViewHolder directionHolder = directionItems.remove(directionIndex);
				itemsContainer.removeView(directionHolder.getView());
			}

			if (raiseChange) {
				notifyPathChanged();
			}
		}
	}

	public int getFirstUpgradeShipId() {
		return getShipIdAt(0);
	}

	public int getLastUpgradeShipId() {
		// On an empty path this asks for index -1 and so returns -1.
		return getShipIdAt(getUpgradeShipCount() - 1);
	}

	public Direction getSearchDirection() {
		return searchDirection;
	}

	public UpgradePath getUpgradePath() {
		final Collection<Integer> pathItemIds = new ArrayList<>(pathItems.size());
		for (ShipUpgradeViewHolder holder : pathItems) {
			final int shipId = holder.getSelectedShipId();
			// Any item without a selected ship makes the whole path invalid, so null is returned
			// instead of a partial path.
			if (shipId == -1) {
				return null;
			}

			pathItemIds.add(shipId);
		}

		return UpgradePath.fromIds(pathItemIds);
	}

	public int getUpgradeShipCount() {
		return pathItems.size();
	}

	public void setOnPathChangeListener(OnPathChangeListener pathChangeListener) {
		this.pathChangeListener = pathChangeListener;
	}

	public void setOnPathDirectionClickListener(OnPathDirectionClickListener directionClickListener) {
		pathDirectionClickListener = directionClickListener;
	}

	public void setOnPathItemClickListener(OnPathItemClickListener pathItemClickListener) {
		this.pathItemClickListener = pathItemClickListener;
	}

	public void setSearchDirection(Direction searchDirection) {
		// Rebinds only when the value changes, and no path-change event is fired for a direction
		// change.
		if (this.searchDirection != searchDirection) {
			this.searchDirection = searchDirection;

			for (DirectionViewHolder viewHolder : directionItems) {
				viewHolder.bind(searchDirection);
			}
		}
	}

	public void setShipDatabase(ShipCollection shipDatabase) {
		this.shipDatabase = shipDatabase;

		// A null database keeps the previous sorted list. In either case, ship items already
		// created are not updated here.
		if (shipDatabase != null) {
			final ScoreComparator shipComparator = new ScoreComparator(shipDatabase);
			filteredShips = CollectionUtil.sortedList(shipDatabase.getShips(), shipComparator);
		}
	}

	public interface OnPathChangeListener {
		void onPathChanged(UpgradePathEditLayout pathEditLayout);
	}

	public interface OnPathDirectionClickListener {
		void onPathDirectionClick(UpgradePathEditLayout pathEditLayout, int index);
	}

	public interface OnPathItemClickListener {
		void onPathItemClick(UpgradePathEditLayout pathEditLayout, int index, View clickedView);
	}
}
