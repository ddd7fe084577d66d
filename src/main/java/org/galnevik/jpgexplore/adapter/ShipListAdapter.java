/*
 * Backs a RecyclerView of ships with checking, favorites, filtering and reversible order. setShips
 * turns ships into ShipItem rows held in the full list, and filterableShips exposes the filtered
 * subset whose positions are the adapter positions. Checked and favorite ids live in sets keyed by
 * ship id, so they survive filtering and reordering, and setShips prunes checked ids that no
 * longer exist. Row views route taps, long presses and checkbox changes back through onItemClick
 * and onItemLongClick, and selection changes reach the SelectionListener. saveState and
 * restoreState persist mode, checks, order and query under matching keys.
 */
package org.galnevik.jpgexplore.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.IndexMapper;
import app.model.IndexPriceProvider;
import app.model.Ship;
import app.model.Ship.ProductionStatus;
import app.util.FormatException;
import app.util.StringUtil;
import app.data.filter.FilterableList;
import app.data.filter.TextMatcher;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.platform.UiHelper;
import org.galnevik.jpgexplore.ui.AsyncImageView;

public final class ShipListAdapter extends RecyclerView.Adapter<ShipListAdapter.ShipViewHolder> implements ItemClickListener,
        ItemLongClickListener {

    /**
     * Matchers handed to FilterableList.filter; setFilter picks blankMatcher only for a query of
     * exactly one space.
     */
    private static final TextMatcher<ShipItem> blankMatcher;
    private static final TextMatcher<ShipItem> textMatcher;
    private static final String TAG = "i";

    static {
        textMatcher = new NameMatcher();
        blankMatcher = new CountMatcher();
    }

    /**
     * Filtered view over ships; every position the RecyclerView uses indexes this item list, not
     * ships.
     */
    private final FilterableList<ShipItem> filterableShips = new FilterableList<>();
    /**
     * Checked ship ids, which may include ships the filter currently hides.
     */
    private final Set<Integer> checkedIds = new HashSet<>();
    private final Set<Integer> favoriteIds = new HashSet<>();
    /**
     * All built rows in display order, reversed in place whenever reverseSortOrder flips.
     */
    private final List<ShipItem> ships = new ArrayList<>();
    private CheckListener manufacturerListener;
    private FavoriteListener favoriteListener;
    private SelectionListener selectionListener;
    private boolean reverseSortOrder;
    private boolean checkMode;

    /**
     * Returns the new state: add succeeds when the id was absent, making it a favorite, otherwise
     * the id is removed. E.g. with favorites {5}, toggling 5 returns false and leaves {}, and
     * toggling it again returns true.
     */
    private boolean toggleFavorite(int id) {
        if (favoriteIds.add(id)) {
            return true;
        }

        favoriteIds.remove(id);
        return false;
    }

    /**
     * Searches the full list, so an id counts as present even while the filter hides its row.
     */
    private boolean containsShip(int id) {
        int count = ships.size();
        for (int i = 0; i < count; i++) {
            if (ships.get(i).id == id) {
                return true;
            }
        }

        return false;
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    @Override
    public int getItemCount() {
        return filterableShips.getItems().size();
    }

    /**
     * Changes only rows visible under the current filter, refreshing each at its filtered
     * position; the selection listener fires once, and only if some id was actually added or
     * removed.
     */
    public void setManufacturerChecked(int manufacturerId, boolean checked) {
        boolean notify = false;

        List<ShipItem> filteredItems = filterableShips.getItems();
        int size = filteredItems.size();
        for (int i = 0; i < size; i++) {
            ShipItem ship = filteredItems.get(i);
            if (ship.manufacturerId != manufacturerId) {
                continue;
            }

            boolean changed = checked ? checkedIds.add(ship.id) : checkedIds.remove(ship.id);
            if (changed) {
                notifyItemChanged(i);
                notify = true;
            }
        }

        if (notify) {
            notifySelectionChanged();
        }
    }

    /**
     * Order matters: setCheckMode runs first because switching check mode off clears the checked
     * ids and would wipe ids restored before it. setCheckedIds keeps only ids found in ships, so
     * rows must already be set or every saved id is dropped. A missing checkMode key keeps the
     * current mode, and a missing list arrives as null and just clears checks.
     */
    public void restoreState(Bundle savedInstanceState) {
        setCheckMode(savedInstanceState.getBoolean("checkMode", isCheckMode()));
        setCheckedIds(savedInstanceState.getIntegerArrayList("checkedShips"));
        setReverseSortOrder(savedInstanceState.getBoolean("reverseSortOrder"));

        String filterStr = savedInstanceState.getString("filterStr");
        if (filterStr != null) {
            setFilter(filterStr);
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        List<ShipItem> items = filterableShips.getItems();
        // The position comes from getAdapterPosition and can be out of range, e.g. -1 while a row
        // is being removed, so it is bounds-checked against the filtered list.
        ShipItem ship = position >= 0 && position < items.size() ? items.get(position) : null;
        if (ship == null) {
            Log.w(TAG, "onItemClick: invalid position = " + position);
            return;
        }

        switch (view.getId()) {
            case R.id.manufacturer_icon:
                if (manufacturerListener != null) {
                    manufacturerListener.onManufacturerChecked(ship.manufacturerId, longClick);
                }
                break;

            case R.id.ship_favorite:
                // A short tap on the star flips the favorite and its selected look at once; tap
                // and long press both fall through, so the favorite listener hears about it too.
                if (!longClick) {
                    boolean favorite = toggleFavorite(ship.id);
                    view.setSelected(favorite);
                }
                // fall through
            case R.id.ship_name:
            case R.id.ship_price:
            case R.id.ship_selected:
                if (favoriteListener != null) {
                    favoriteListener.onFavorite(view, ship.id, longClick);
                }
                break;
        }
    }

    /**
     * A query of a single space uses blankMatcher and anything else textMatcher; rows refresh only
     * when filter returns true.
     */
    public void setFilter(String filter) {
        TextMatcher<ShipItem> matcher;
        if (" ".equals(filter)) {
            matcher = blankMatcher;
        } else {
            matcher = textMatcher;
        }

        if (filterableShips.filter(ships, filter, matcher)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the checked set. Ids missing from ships are logged and dropped, and kept ids that
     * are visible get a row refresh. The listener fires if the old set was non-empty or any id was
     * kept, so an empty set given null or only unknown ids stays silent.
     */
    public void setCheckedIds(Collection<Integer> ids) {
        boolean notify = !checkedIds.isEmpty();
        checkedIds.clear();

        if (ids != null) {
            for (int id : ids) {
                if (containsShip(id)) {
                    checkedIds.add(id);
                    notify = true;

                    int position = indexOfShip(id);
                    if (position >= 0) {
                        notifyItemChanged(position);
                    }
                } else {
                    Log.w(TAG, "Ignore checked ship id: " + id);
                }
            }
        }

        if (notify) {
            notifySelectionChanged();
        }
    }

    /**
     * Rebuilds all rows. priceProvider is called for every ship, so it must be non-null whenever
     * items is; countProvider may be null, leaving every count at 0. A ship whose build throws
     * FormatException (null display name) is logged and skipped. The new list is reversed if
     * reverse order is on, checked ids absent from it are pruned, and favorites are replaced by
     * favIds. The selection listener fires only when checked ids were removed.
     */
    public void setShips(Collection<Ship> items, IndexPriceProvider priceProvider, IndexMapper countProvider, Set<Integer> favIds) {
        ships.clear();

        boolean notify = false;
        if (items != null) {
            // One builder is reused: setFromShip and setPrice overwrite their fields for each
            // ship, and count changes only through countProvider.
            ShipItem.ShipItemBuilder builder = new ShipItem.ShipItemBuilder();
            for (Ship item : items) {
                try {
                    builder.setFromShip(item);
                    Double price = priceProvider.getPriceAt(item.getId());
                    builder.setPrice(price);
                    if (countProvider != null) {
                        builder.setCount(countProvider.mapIndex(item.getId()));
                    }
                    ShipItem shipItem = builder.build();
                    ships.add(shipItem);
                } catch (FormatException e) {
                    Log.e(TAG, "Failed build ship item: ", e);
                }
            }

            if (reverseSortOrder) {
                Collections.reverse(ships);
            }

            Iterator<Integer> it = checkedIds.iterator();
            while (it.hasNext()) {
                Integer shipId = it.next();
                if (!containsShip(shipId)) {
                    it.remove();
                    Log.w(TAG, "Auto remove missing checked ship id: " + shipId);
                    notify = true;
                }
            }
        } else {
            if (!checkedIds.isEmpty()) {
                checkedIds.clear();
                notify = true;
            }
        }

        filterableShips.setItems(ships);

        favoriteIds.clear();
        if (favIds != null) {
            favoriteIds.addAll(favIds);
        }

        notifyDataSetChanged();

        if (notify) {
            notifySelectionChanged();
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setCheckListener(CheckListener listener) {
        manufacturerListener = listener;
    }

    public void setFavoriteListener(FavoriteListener listener) {
        favoriteListener = listener;
    }

    /**
     * Affects only filtered rows, so hidden rows keep their state; e.g. with rows 1 and 2 visible,
     * 3 hidden and all checked, setAllChecked(false) leaves {3}.
     */
    public void setAllChecked(boolean checked) {
        boolean notify = false;

        List<ShipItem> filteredItems = filterableShips.getItems();
        int size = filteredItems.size();
        for (int i = 0; i < size; i++) {
            ShipItem ship = filteredItems.get(i);
            boolean changed = checked ? checkedIds.add(ship.id) : checkedIds.remove(ship.id);
            if (changed) {
                notify = true;
            }
        }

        if (notify) {
            notifyDataSetChanged();
            notifySelectionChanged();
        }
    }

    @Override
    public ShipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.short_ship_info, parent, false);
        return new ShipViewHolder(view);
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("checkMode", isCheckMode());
        // Copied into an ArrayList because Bundle stores only ArrayList<Integer>; the keys match
        // those read in restoreState.
        outState.putIntegerArrayList("checkedShips", new ArrayList<>(getCheckedIds()));
        outState.putBoolean("reverseSortOrder", isReverseSortOrder());
        outState.putString("filterStr", filterableShips.getQuery());
    }

    @Override
    public void onItemLongClick(View view, int position, boolean checked) {
        List<ShipItem> items = filterableShips.getItems();
        ShipItem ship = position >= 0 && position < items.size() ? items.get(position) : null;
        if (ship == null) {
            Log.w(TAG, "onItemCheckedChanged: invalid position = " + position);
            return;
        }

        if (checked) {
            checkedIds.add(ship.id);
        } else {
            checkedIds.remove(ship.id);
        }

        notifySelectionChanged();
    }

    @Override
    public void onBindViewHolder(ShipViewHolder holder, int position) {
        ShipItem shipItem = filterableShips.getItems().get(position);

        holder.bind(shipItem);
        holder.setChecked(checkedIds.contains(shipItem.id));
        holder.setFavorite(favoriteIds.contains(shipItem.id));
        holder.setCheckBoxVisible(checkMode);
        holder.setClickListener(this);
        holder.setLongClickListener(this);
    }

    /**
     * Turning the mode on refreshes rows to show checkboxes; turning it off goes through
     * clearChecked, which drops every checked id and refreshes rows.
     */
    public void setCheckMode(boolean checkMode) {
        if (this.checkMode == checkMode) {
            return;
        }

        if (checkMode) {
            this.checkMode = true;
            notifyDataSetChanged();
        } else {
            this.checkMode = false;
            clearChecked();
        }
    }

    /**
     * Reverses the full list and the list returned by getItems in place instead of filtering
     * again, so the current query stays as it is.
     */
    public void setReverseSortOrder(boolean value) {
        if (reverseSortOrder != value) {
            reverseSortOrder = value;
            Collections.reverse(ships);
            Collections.reverse(filterableShips.getItems());

            notifyDataSetChanged();
        }
    }

    /**
     * Find index of ship by id
     *
     * @return index or -1 if not found
     */
    public int indexOfShip(int shipId) {
        List<ShipItem> filteredItems = filterableShips.getItems();
        for (int i = 0; i < filteredItems.size(); i++) {
            if (filteredItems.get(i).id == shipId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Always refreshes rows, but notifies the selection listener only if something was checked.
     */
    public void clearChecked() {
        boolean notify = !checkedIds.isEmpty();

        checkedIds.clear();
        notifyDataSetChanged();

        if (notify) {
            notifySelectionChanged();
        }
    }

    /**
     * Sums over the full list, so checked rows hidden by the filter still count, and null prices
     * add nothing. E.g. checked {1, 3} with prices 10.0 and null gives 10.0.
     */
    public double getCheckedPrice() {
        if (checkedIds.isEmpty()) {
            return 0;
        }

        double result = 0;
        for (ListIterator<ShipItem> it = ships.listIterator(); it.hasNext(); ) {
            ShipItem ship = it.next();
            if (ship.price != null && checkedIds.contains(ship.id)) {
                result += ship.price;
            }
        }

        return result;
    }

    public boolean isFavorite(int id) {
        return favoriteIds.contains(id);
    }

    /**
     * Returns the live set, so changes made by the caller alter the adapter's state without any
     * notification.
     */
    public Collection<Integer> getCheckedIds() {
        return checkedIds;
    }

    public String getFilter() {
        return filterableShips.getQuery();
    }

    public int getShipCount() {
        return ships.size();
    }

    /**
     * Unlike getCheckedPrice, counts only checked rows visible under the filter.
     */
    public int getCheckedCount() {
        if (checkedIds.isEmpty()) {
            return 0;
        }

        int result = 0;
        for (ShipItem ship : filterableShips.getItems()) {
            if (checkedIds.contains(ship.id)) {
                result++;
            }
        }

        return result;
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public boolean isReverseSortOrder() {
        return reverseSortOrder;
    }

    public interface SelectionListener {

        void onSelectionChanged();
    }

    public interface FavoriteListener {

        void onFavorite(View itemView, int shipId, boolean checked);
    }

    public interface CheckListener {

        void onManufacturerChecked(int manufacturerId, boolean checked);
    }

    /**
     * Each child view forwards taps and long presses to the adapter along with its own view, whose
     * id onItemClick switches on; the checkbox forwards checked changes to onItemLongClick instead
     * of taps.
     */
    static final class ShipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

        private final AsyncImageView iconView;
        private final TextView nameView;
        private final TextView priceView;
        private final ImageView favoriteView;
        private final CheckBox checkBox;

        private ItemClickListener clickListener;
        private ItemLongClickListener checkedListener;

        ShipViewHolder(View shipView) {
            super(shipView);

            iconView = (AsyncImageView) shipView.findViewById(R.id.manufacturer_icon);
            iconView.setPlaceholderIcon(R.drawable.icon_manufacturer);
            iconView.setOnClickListener(this);
            iconView.setOnLongClickListener(this);

            nameView = (TextView) shipView.findViewById(R.id.ship_name);
            nameView.setOnClickListener(this);
            nameView.setOnLongClickListener(this);

            priceView = (TextView) shipView.findViewById(R.id.ship_price);
            priceView.setOnClickListener(this);
            priceView.setOnLongClickListener(this);

            checkBox = (CheckBox) shipView.findViewById(R.id.ship_selected);
            checkBox.setOnCheckedChangeListener(this);
            checkBox.setOnLongClickListener(this);

            favoriteView = (ImageView) shipView.findViewById(R.id.ship_favorite);
            favoriteView.setOnClickListener(this);
            favoriteView.setOnLongClickListener(this);
        }

        void setLongClickListener(ItemLongClickListener l) {
            checkedListener = l;
        }

        void setClickListener(ItemClickListener l) {
            clickListener = l;
        }

        void bind(ShipItem ship) {
            iconView.setImageUrl(ship.iconUrl);

            // A positive count is appended and shown bold, e.g. name Falcon with count 3 shows
            // "Falcon (3)".
            if (ship.count > 0) {
                nameView.setText(String.format(Locale.getDefault(), "%s (%d)", ship.name, ship.count));
                nameView.setTypeface(Typeface.create(nameView.getTypeface(), Typeface.BOLD));
            } else {
                nameView.setText(ship.name);
                nameView.setTypeface(Typeface.create(nameView.getTypeface(), Typeface.NORMAL));
            }

            if (ship.price != null) {
                priceView.setText(StringUtil.formatDollars(ship.price));
                priceView.setVisibility(View.VISIBLE);
            } else {
                priceView.setVisibility(View.GONE);
            }

            // Background colour comes from the production status through UiHelper.
            int bgColor = UiHelper.statusColor(itemView.getContext(), ship.status);
            itemView.setBackgroundColor(bgColor);
        }

        void setCheckBoxVisible(boolean value) {
            checkBox.setVisibility(value ? View.VISIBLE : View.GONE);
        }

        /**
         * Checking forces the box visible; onBindViewHolder then resets visibility to match check
         * mode.
         */
        void setChecked(boolean value) {
            if (value) {
                checkBox.setVisibility(View.VISIBLE);
            }

            checkBox.setChecked(value);
        }

        void setFavorite(boolean value) {
            favoriteView.setSelected(value);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (checkedListener != null) {
                checkedListener.onItemLongClick(buttonView, getAdapterPosition(), isChecked);
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition(), false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition(), true);
            }

            return true;
        }
    }

    static final class ShipItem {

        final int id;
        final int manufacturerId;
        final URL iconUrl;
        final String name;
        final ProductionStatus status;
        final Double price;
        final int count;

        private ShipItem(ShipItemBuilder builder) throws FormatException {
            id = builder.id;

            if (builder.name == null) {
                throw new FormatException("Missing ship item name");
            }

            name = builder.name;
            manufacturerId = builder.manufacturerId;
            iconUrl = builder.iconUrl;
            status = builder.status;
            price = builder.price;
            // Negative counts clamp to 0, e.g. -2 gives 0, so bind shows them as no count.
            count = Math.max(0, builder.count);
        }

        static final class ShipItemBuilder {

            /**
             * The -1 ids and FLIGHT_READY remain only if setFromShip is never called.
             */
            private int id = -1;
            private int manufacturerId = -1;
            private URL iconUrl;
            private String name;
            private ProductionStatus status = ProductionStatus.FLIGHT_READY;
            private Double price;
            private int count;

            void setCount(int count) {
                this.count = count;
            }

            void setFromShip(Ship ship) {
                id = ship.getId();
                name = ship.getDisplayName();
                manufacturerId = ship.getManufacturer().getId();
                iconUrl = ship.getManufacturer().getIconUrl();
                status = ship.getProdStatus();
            }

            void setPrice(Double price) {
                this.price = price;
            }

            ShipItem build() throws FormatException {
                return new ShipItem(this);
            }
        }
    }
}
