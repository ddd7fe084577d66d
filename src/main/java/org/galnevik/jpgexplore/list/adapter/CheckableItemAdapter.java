/*
 * Lists sell items in a RecyclerView with filtering, reverse order, one expanded row and a set of
 * checked items tracked by id. Items live in a full list and in a FilterableList, whose getItems
 * view supplies the positions used for binding and clicks. Checks are stored as ids rather than
 * positions, so they last through filtering and reordering, and setItems drops any id no longer
 * present. Changes to the checked set are announced through CheckedItemsListener. saveState and
 * restoreState carry checked ids, sort order, query and expanded row in a Bundle.
 */
package org.galnevik.jpgexplore.list.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.store.ShipCollection;
import app.model.IdSetProvider;
import app.model.SellItem;
import app.data.filter.FilterableList;
import app.data.filter.TextMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.adapter.ItemLongClickListener;
import org.galnevik.jpgexplore.actions.ListingButtonBuilder;
import org.galnevik.jpgexplore.list.adapter.item.SellItemViewHolder;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;

public final class CheckableItemAdapter extends RecyclerView.Adapter implements org.galnevik.jpgexplore.adapter.ItemClickListener,
        org.galnevik.jpgexplore.adapter.ButtonBarListener, SellItemViewHolder.SellItemListener, ItemLongClickListener {

    private static final String TAG = "o";

    private static final TextMatcher<SellItem> ITEM_MATCHER = new ItemFilterMatcher();

    /**
     * Full list in display order; the filtered view is built from it.
     */
    private List<SellItem> items = new ArrayList<>();

    private final FilterableList<SellItem> filterHelper = new FilterableList<>();

    private ShipCollection settings;

    private IdSetProvider details;

    private org.galnevik.jpgexplore.list.adapter.ItemClickListener<SellItem> itemClickListener;

    private CheckedItemsListener checkedItemsListener;

    private org.galnevik.jpgexplore.list.adapter.ButtonBarListener<SellItem> buttonBarListener;

    private ListingButtonBuilder controls;

    private boolean reverseOrder;

    /**
     * Ids of checked items, which may include items hidden by the current filter; setCheckedItems
     * and setItems keep only ids present in items.
     */
    private final Set<Integer> checkedIds = new HashSet<>();

    private int expandedPosition = -1;

    @Override
    public int getItemCount() {
        return filterHelper.getItems().size();
    }

    public void restoreState(Bundle savedState) {
        // setCheckedItems checks ids against items, so items must already be set before
        // restoreState or the saved checks are dropped.
        ArrayList<Integer> checked = savedState.getIntegerArrayList("checkedItems");
        if (checked != null) {
            setCheckedItems(checked);
        }
        // The list is reversed before filtering, and the expanded row comes last so it is clamped
        // against the filtered size.
        setReverseOrder(savedState.getBoolean("reverseSortOrder"));
        setFilter(savedState.getString("filterString"));
        setExpandedPosition(savedState.getInt("expandedPos", -1));
    }

    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
            itemClickListener.onItemClick(view, filterHelper.getItems().get(position), longClick);
        }
    }

    public void setSettings(ShipCollection settings) {
        this.settings = settings;
    }

    public void setDetails(IdSetProvider details) {
        this.details = details;
    }

    public void setFilter(String filter) {
        if (filterHelper.filter(items, filter, ITEM_MATCHER)) {
            // Filtering can move or drop the expanded row, so it follows the selection.
            expandedPosition = filterHelper.getSelection().getIndex();
            notifyDataSetChanged();
        }
    }

    /**
     * Sums over the full list, so checked items hidden by the filter still count: checked values
     * 10.0 and 2.5, one filtered out, give 12.5.
     */
    public double getCheckedTotal() {
        if (checkedIds.isEmpty()) {
            return 0.0;
        }
        double total = 0.0;
        for (SellItem item : items) {
            if (checkedIds.contains(item.getId())) {
                total += item.getTotalValue();
            }
        }
        return total;
    }

    /**
     * Linear scan of the full list, not the filtered view.
     */
    private boolean containsItemId(int itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the position in the filtered view, or -1 when the id is filtered out or absent;
     * linear scan.
     */
    public int indexOfItemId(int itemId) {
        List<SellItem> viewItems = filterHelper.getItems();
        for (int i = 0; i < viewItems.size(); i++) {
            if (viewItems.get(i).getId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    private void notifyCheckedChanged() {
        if (checkedItemsListener != null) {
            checkedItemsListener.onCheckedItemsChanged();
        }
    }

    /**
     * notify starts true if anything was checked before, so replacing a check on {4} with an empty
     * collection still fires the listener.
     */
    public void setCheckedItems(Collection<Integer> ids) {
        boolean notify = !this.checkedIds.isEmpty();
        // Rows that were checked are redrawn before the clear, so they lose their check mark.
        for (int oldId : this.checkedIds) {
            int oldPos = indexOfItemId(oldId);
            if (oldPos >= 0) {
                notifyItemChanged(oldPos);
            }
        }
        this.checkedIds.clear();
        if (ids != null) {
            for (int id : ids) {
                // Ids not in the full list are logged and skipped; a checked id hidden by the
                // filter is kept but has no row to redraw.
                if (containsItemId(id)) {
                    this.checkedIds.add(id);
                    int pos = indexOfItemId(id);
                    if (pos >= 0) {
                        notifyItemChanged(pos);
                    }
                    notify = true;
                } else {
                    Log.w(TAG, "Ignore checked item id: " + id);
                }
            }
        }
        if (notify) {
            notifyCheckedChanged();
        }
    }

    public void setCheckedItemsListener(CheckedItemsListener checkedItemsListener) {
        this.checkedItemsListener = checkedItemsListener;
    }

    /**
     * Affects only rows in the filtered view; notifies only if some add or remove changed the set,
     * so checking all when all visible rows are already checked does nothing.
     */
    public void setCheckedAll(boolean value) {
        boolean notify = false;
        for (SellItem item : filterHelper.getItems()) {
            if (value ? checkedIds.add(item.getId()) : checkedIds.remove(item.getId())) {
                notify = true;
            }
        }
        if (notify) {
            notifyDataSetChanged();
            notifyCheckedChanged();
        }
    }

    public Set<Integer> getCheckedItemIds() {
        // A read-only view over the live set, so it shows later changes too.
        return Collections.unmodifiableSet(checkedIds);
    }

    @Override
    public void onSelectionChanged(boolean expand, int position) {
        setExpandedPosition(expand ? position : -1);
    }

    public void setButtonBarListener(org.galnevik.jpgexplore.list.adapter.ButtonBarListener<SellItem> buttonBarListener) {
        this.buttonBarListener = buttonBarListener;
    }

    @Override
    public void onButtonBarClick(ButtonBarLayout buttonBar, int itemId, int resourceId) {
        if (buttonBarListener != null && itemId != RecyclerView.NO_POSITION) {
            // The int passed as itemId is used as a position in the filtered view.
            buttonBarListener.onButtonClick(buttonBar, filterHelper.getItems().get(itemId), resourceId);
        }
    }

    public void setItemClickListener(org.galnevik.jpgexplore.list.adapter.ItemClickListener<SellItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setControls(ListingButtonBuilder controls) {
        this.controls = controls;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.short_seller_item_info, parent, false);
        return new SellItemViewHolder(v);
    }

    public void saveState(Bundle saveState) {
        // The read-only view is copied into an ArrayList because Bundle stores Integer lists in
        // that type.
        saveState.putIntegerArrayList("checkedItems", new ArrayList<>(getCheckedItemIds()));
        saveState.putBoolean("reverseSortOrder", this.isReverseOrder());
        saveState.putString("filterString", this.filterHelper.getQuery());
        saveState.putInt("expandedPos", this.expandedPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SellItemViewHolder sh = (SellItemViewHolder) holder;
        SellItem item = filterHelper.getItems().get(position);

        // Holders are recycled, so each bind resets the handler, expansion, data, check state and
        // all four listeners.
        sh.setActionHandler(controls);
        sh.setSelectionMode(expandedPosition == position);
        sh.bind(item, settings, details);
        sh.setChecked(checkedIds.contains(item.getId()));
        sh.setClickListener(this);
        sh.setCheckListener(this);
        sh.setButtonListener(this);
        sh.setSelectionListener(this);
    }

    public void setReverseOrder(boolean reversed) {
        if (!Objects.equals(this.reverseOrder, reversed)) {
            this.reverseOrder = reversed;
            Collections.reverse(items);
            this.filterHelper.reverse();

            if (this.expandedPosition != -1) {
                setExpandedPosition(this.filterHelper.getSelection().getIndex());
            }
            notifyDataSetChanged();
        }
    }

    public void setExpandedPosition(int expandedPosition) {
        if (expandedPosition >= filterHelper.getItems().size()) {
            expandedPosition = -1;
        }
        if (this.expandedPosition != expandedPosition) {
            if (this.expandedPosition != -1) {
                notifyItemChanged(this.expandedPosition);
            }
            this.expandedPosition = expandedPosition;
            filterHelper.select(expandedPosition);
            if (expandedPosition != -1) {
                notifyItemChanged(expandedPosition);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position, boolean longClick) {
        // NO_POSITION, from a row not laid out, is logged and ignored.
        SellItem item = position != RecyclerView.NO_POSITION ? filterHelper.getItems().get(position) : null;
        if (item == null) {
            Log.w(TAG, "onItemCheckedChanged: invalid position = " + position);
            return;
        }
        if (longClick) {
            checkedIds.add(item.getId());
        } else {
            checkedIds.remove(item.getId());
        }
        notifyCheckedChanged();
    }

    public String getFilter() {
        return filterHelper.getQuery();
    }

    /**
     * Size of the full list, unlike getItemCount, which counts only filtered rows.
     */
    public int getAllItemCount() {
        return items.size();
    }

    public void setItems(Collection<SellItem> items) {
        this.items.clear();
        boolean notify = false;
        if (items != null) {
            this.items = new ArrayList<>(items);
            if (reverseOrder) {
                Collections.reverse(this.items);
            }
            // Checked ids missing from the new list are pruned; iterator.remove avoids a
            // ConcurrentModificationException while looping.
            for (Iterator<Integer> it = checkedIds.iterator(); it.hasNext(); ) {
                Integer id = it.next();
                if (!containsItemId(id)) {
                    it.remove();
                    Log.w(TAG, "Auto remove missing checked item id: " + id);
                    notify = true;
                }
            }
        } else {
            // A null collection clears every check.
            if (!checkedIds.isEmpty()) {
                checkedIds.clear();
                notify = true;
            }
        }
        this.filterHelper.setItems(this.items);
        // The expanded row is reset to whatever the list now reports as selected.
        this.expandedPosition = this.filterHelper.getSelection().getIndex();

        updateControls();
        notifyDataSetChanged();

        // The checked listener fires after the data refresh, so it sees the new list.
        if (notify) {
            notifyCheckedChanged();
        }
    }

    private void updateControls() {
        if (controls != null) {
            // Uses the full list size, not the filtered one. With 0 or 1 item, the filter and sort
            // groups are disabled.
            int size = this.items.size();
            controls.setFilterEnabled(size > 1);
            controls.setSortEnabled(size > 1);
        }
    }

    /**
     * Counts only rows in the filtered view, unlike getCheckedTotal: 3 checked ids with one
     * filtered out give 2.
     */
    public int getCheckedCount() {
        if (checkedIds.isEmpty()) {
            return 0;
        }
        int total = 0;
        for (SellItem item : filterHelper.getItems()) {
            if (checkedIds.contains(item.getId())) {
                total += 1;
            }
        }
        return total;
    }

    public boolean isReverseOrder() {
        return reverseOrder;
    }

    /**
     * Told whenever the checked set may have changed; it reads totals or ids back from the
     * adapter.
     */
    public interface CheckedItemsListener {
        void onCheckedItemsChanged();
    }
}
