/*
 * Shows trade items in a RecyclerView that can be filtered, shown in reverse order and have one
 * row expanded at a time. setItems copies the incoming collection, applies the current order and
 * hands it to a FilterableList; that list's getItems view sets the row count, binding and click
 * lookups. Row callbacks arrive as positions in that view and are turned into TradeItem objects
 * before they reach the typed listeners. The expanded index is kept in step with the list's
 * selection, so filtering, reversing and new items all re-read it from there. saveState and
 * restoreState carry the sort order, query and expanded row through a Bundle under the same keys.
 */
package org.galnevik.jpgexplore.list.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.store.ShipCollection;
import app.model.TradeItem;
import app.data.filter.FilterableList;
import app.data.filter.TextMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.actions.ButtonGroupBuilder;
import org.galnevik.jpgexplore.list.adapter.item.SellItemHolder;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;

public final class BuyItemAdapter extends RecyclerView.Adapter implements org.galnevik.jpgexplore.adapter.ItemClickListener,
        org.galnevik.jpgexplore.adapter.ButtonBarListener, SellItemHolder.ExpandCallback {

    /**
     * One static matcher for all instances, used by setFilter to test each item against the query.
     */
    private static final TextMatcher<TradeItem> ITEM_MATCHER = new HangarItemFilter();

    /**
     * Full list in display order, never null; replaced by setItems and reversed in place by
     * setReverseOrder.
     */
    private List<TradeItem> items = new ArrayList<>();

    private final FilterableList<TradeItem> filterHelper = new FilterableList<>();

    private ShipCollection settings;

    private org.galnevik.jpgexplore.list.adapter.ItemClickListener<TradeItem> itemClickListener;

    private org.galnevik.jpgexplore.list.adapter.ButtonBarListener<TradeItem> buttonBarListener;

    private ValueProvider valueProvider;

    private ButtonGroupBuilder controls;

    private Integer accentColor;

    private boolean reverseOrder;

    /**
     * Index of the expanded row in the filtered view, or -1 when no row is expanded.
     */
    private int expandedPosition = -1;

    @Override
    public int getItemCount() {
        // Counts only filtered rows, so every position the adapter hands out indexes
        // filterHelper.getItems() rather than items.
        return filterHelper.getItems().size();
    }

    /**
     * Order matters: the list is reversed first, so the filter runs on the reordered items, and
     * the expanded row comes last so it is clamped against the filtered size.
     */
    public void restoreState(Bundle savedState) {
        setReverseOrder(savedState.getBoolean("reverseSortOrder"));
        setFilter(savedState.getString("filterString"));
        setExpandedPosition(savedState.getInt("expandedPos", -1));
    }

    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        // NO_POSITION comes from rows that are being removed or not yet laid out, and it cannot
        // index the list.
        if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
            itemClickListener.onItemClick(view, filterHelper.getItems().get(position), longClick);
        }
    }

    public void setSettings(ShipCollection settings) {
        this.settings = settings;
    }

    public void setAccentColor(Integer accentColor) {
        this.accentColor = accentColor;
    }

    public void setFilter(String filter) {
        // Refreshes only when filter returns true; the expanded row follows the selection because
        // filtering can move or drop it.
        if (filterHelper.filter(items, filter, ITEM_MATCHER)) {
            // Set directly rather than through setExpandedPosition, since notifyDataSetChanged
            // right after redraws every row anyway.
            expandedPosition = filterHelper.getSelection().getIndex();
            notifyDataSetChanged();
        }
    }

    public void setItems(Collection<TradeItem> items) {
        // A null collection is treated as an empty list.
        if (items != null) {
            // Copies the collection so the in-place reverse never touches the caller's collection.
            this.items = new ArrayList<>(items);
            if (reverseOrder) {
                Collections.reverse(this.items);
            }
        } else {
            this.items = new ArrayList<>();
        }

        this.filterHelper.setItems(this.items);
        // The expanded row is reset to whatever the list now reports as selected.
        this.expandedPosition = this.filterHelper.getSelection().getIndex();

        updateControls();
        notifyDataSetChanged();
    }

    private void updateControls() {
        if (controls != null) {
            // Uses the full list size, not the filtered one. With 0 or 1 item, the filter and sort
            // groups are disabled.
            int size = items.size();
            controls.setFilterEnabled(size > 1);
            controls.setSortEnabled(size > 1);
        }
    }

    public void setValueProvider(ValueProvider valueProvider) {
        this.valueProvider = valueProvider;
    }

    @Override
    public void onButtonBarClick(ButtonBarLayout buttonBar, int itemId, int resourceId) {
        if (buttonBarListener != null && itemId != RecyclerView.NO_POSITION) {
            buttonBarListener.onButtonClick(buttonBar, filterHelper.getItems().get(itemId), resourceId);
        }
    }

    public void setReverseOrder(boolean reversed) {
        if (!Objects.equals(this.reverseOrder, reversed)) {
            this.reverseOrder = reversed;
            // Both the full list and the filtered view are reversed so they keep the same order;
            // the expanded row is then re-read from the selection.
            Collections.reverse(items);
            this.filterHelper.reverse();

            if (this.expandedPosition != -1) {
                setExpandedPosition(this.filterHelper.getSelection().getIndex());
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onExpand(boolean isExpanded, int position) {
        // A collapse from any row sends -1, which clears the expansion.
        setExpandedPosition(isExpanded ? position : -1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.short_buy_info, parent, false);
        return new SellItemHolder(v);
    }

    public void saveState(Bundle saveState) {
        saveState.putBoolean("reverseSortOrder", this.isReverseOrder());
        saveState.putString("filterString", this.filterHelper.getQuery());
        saveState.putInt("expandedPos", this.expandedPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so the cast to SellItemHolder holds.
        SellItemHolder sh = (SellItemHolder) holder;
        TradeItem item = filterHelper.getItems().get(position);
        // Holders are recycled, so each bind sets every field, including listeners, to avoid
        // values left over from an earlier row.
        sh.setHidePrice(false);
        sh.setButtonBarCallback(controls);
        sh.setExpanded(expandedPosition == position);
        sh.bind(item, settings);

        if (accentColor != null) {
            sh.setCountColor(accentColor);
        }
        if (valueProvider != null) {
            sh.setCount(valueProvider.getValue(item));
        } else {
            // Without a provider the count shows 0.
            sh.setCount(0);
        }
        sh.setItemClickListener(this);
        sh.setBarItemListener(this);
        sh.setExpandCallback(this);
    }

    public String getFilter() {
        return filterHelper.getQuery();
    }

    public void setExpandedPosition(int expandedPosition) {
        // Any index at or past the filtered size becomes -1; with 3 rows, passing 3 or 7 collapses
        // all rows.
        if (expandedPosition >= filterHelper.getItems().size()) {
            expandedPosition = -1;
        }
        // The old row is redrawn so it collapses, the selection is moved, then the new row is
        // redrawn expanded.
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

    public boolean isReverseOrder() {
        return reverseOrder;
    }

    public void setItemClickListener(org.galnevik.jpgexplore.list.adapter.ItemClickListener<TradeItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setButtonBarListener(org.galnevik.jpgexplore.list.adapter.ButtonBarListener<TradeItem> buttonBarListener) {
        this.buttonBarListener = buttonBarListener;
    }

    public void setControls(ButtonGroupBuilder controls) {
        this.controls = controls;
    }

    /**
     * Supplies the number shown as each row's count.
     */
    public interface ValueProvider {
        int getValue(TradeItem item);
    }
}
