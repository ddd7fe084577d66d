/*
 * Lists sellers in a filterable RecyclerView; each row shows profile data, an item count and two
 * toggle icons. setSellers builds one SellerEntry per Inventory, takes the toggle states from two
 * name sets, and hands the entries to a FilterableList whose getItems view drives binding and
 * clicks. A tap anywhere in a row, toggles included, reaches onItemClick with the tapped view. A
 * toggle tap flips that entry's flag in place and goes to its own listener, if one is set; any
 * other tap goes to SellerClickListener. Only the filter query is saved and restored.
 */
package org.galnevik.jpgexplore.list.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Inventory;
import app.model.Seller;
import app.data.filter.FilterableList;
import app.data.filter.TextMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.platform.UiHelper;
import org.galnevik.jpgexplore.ui.AsyncImageView;

public final class SellerAdapter extends RecyclerView.Adapter implements org.galnevik.jpgexplore.adapter.ItemClickListener {

    private static final String TAG = "q";

    private static final TextMatcher<SellerEntry> ITEM_MATCHER = new SellerFilterMatcher();

    /**
     * Rebuilt by setSellers; toggle taps change entries in place, so flags last across rebinds
     * until the next setSellers.
     */
    private List<SellerEntry> sellers = new ArrayList<>();

    private final FilterableList<SellerEntry> filterHelper = new FilterableList<>();

    private SellerClickListener itemClickListener;

    private SearchableListener searchableListener;

    private SomeoneElseListener someoneElseListener;

    @Override
    public int getItemCount() {
        return filterHelper.getItems().size();
    }

    public void restoreState(Bundle savedState) {
        setFilter(savedState.getString("filterString"));
    }

    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        List<SellerEntry> items = filterHelper.getItems();
        // The range check also covers NO_POSITION, which SellerHolder passes on without checking.
        SellerEntry entry = position >= 0 && position < items.size() ? items.get(position) : null;
        if (entry == null) {
            Log.w(TAG, "onItemClick: invalid position = " + position);
            return;
        }
        // Without a toggle listener the click also goes on to the item listener
        if (!longClick) {
            // Routes by which child was tapped; SellerHolder always sends longClick false, so
            // every tap from a row gets here.
            switch (view.getId()) {
                case R.id.seller_searchable:
                    entry.searchable = !entry.searchable;
                    // Updates the icon's selected state at once, without waiting for a rebind.
                    view.setSelected(entry.searchable);
                    if (searchableListener != null) {
                        searchableListener.onSearchableChanged(entry.seller.getName(), entry.searchable);
                        return;
                    }
                    break;
                case R.id.seller_someone_else:
                    entry.someoneElse = !entry.someoneElse;
                    view.setSelected(entry.someoneElse);
                    if (someoneElseListener != null) {
                        someoneElseListener.onSomeoneElseChanged(entry.seller.getName(), entry.someoneElse);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }

        if (itemClickListener != null) {
            itemClickListener.onSellerClick(view, entry.seller, longClick);
        }
    }

    public void setFilter(String filter) {
        // Refreshes only when filter reports a change.
        if (filterHelper.filter(sellers, filter, ITEM_MATCHER)) {
            notifyDataSetChanged();
        }
    }

    /**
     * All three arguments must be non-null. searchable is true when the name is absent from
     * notListedSellers, someoneElse when absent from ignoredSellers; a seller named a that is in
     * ignoredSellers gets someoneElse false.
     */
    public void setSellers(
            Collection<Inventory> sellers,
            Set<String> notListedSellers, Set<String> ignoredSellers) {
        // Sized up front to the number of inventories, one entry each.
        this.sellers = new ArrayList<>(sellers.size());
        for (Inventory inventory : sellers) {
            String seller = inventory.getProfile().getName();
            this.sellers.add(new SellerEntry(inventory.getProfile(),
                    inventory.getItems().size(),
                    !notListedSellers.contains(seller),
                    !ignoredSellers.contains(seller)));
        }
        filterHelper.setItems(this.sellers);
        notifyDataSetChanged();
    }

    public void setSearchableListener(SearchableListener searchableListener) {
        this.searchableListener = searchableListener;
    }

    public void setItemClickListener(SellerClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSomeoneElseListener(SomeoneElseListener someoneElseListener) {
        this.someoneElseListener = someoneElseListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.short_seller_info, parent, false);
        return new SellerHolder(v);
    }

    public void saveState(Bundle saveState) {
        // Only the query is saved; toggle flags come back from the sets passed to setSellers.
        saveState.putString("filterString", this.filterHelper.getQuery());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        SellerHolder sh = (SellerHolder) holder;
        // Also re-sets the click listener, since holders are recycled.
        sh.bind(filterHelper.getItems().get(position));
        sh.setClickListener(this);
    }

    public String getFilter() {
        return this.filterHelper.getQuery();
    }

    /**
     * Row state: seller and item count are fixed, while the two flags are changed in place by
     * toggle taps.
     */
    static final class SellerEntry {

        final Seller seller;

        final int itemCount;

        boolean searchable;

        boolean someoneElse;

        SellerEntry(Seller seller, int itemCount,
                    boolean searchable,
                    boolean someoneElse) {
            this.seller = seller;
            this.itemCount = itemCount;
            this.searchable = searchable;
            this.someoneElse = someoneElse;
        }
    }

    static final class SellerHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final AsyncImageView image;

        private final TextView nameView;

        private final TextView countryView;

        private final TextView paymentSystemsView;

        private final TextView itemsCountView;

        private final ImageView searchableView;

        private final ImageView someoneElseView;

        private org.galnevik.jpgexplore.adapter.ItemClickListener clickListener;

        /**
         * The row and every child share one onClick, so the adapter tells taps apart by view id.
         */
        SellerHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            image = itemView.findViewById(R.id.seller_info_image);
            image.setPlaceholderIcon(R.drawable.icon_trader);
            image.setOnClickListener(this);
            nameView = itemView.findViewById(R.id.seller_info_name);
            nameView.setOnClickListener(this);
            countryView = itemView.findViewById(R.id.seller_info_country);
            countryView.setOnClickListener(this);
            paymentSystemsView = itemView.findViewById(R.id.seller_info_payment_systems);
            paymentSystemsView.setOnClickListener(this);
            itemsCountView = itemView.findViewById(R.id.seller_info_items_count);
            itemsCountView.setOnClickListener(this);
            searchableView = itemView.findViewById(R.id.seller_searchable);
            searchableView.setOnClickListener(this);
            someoneElseView = itemView.findViewById(R.id.seller_someone_else);
            someoneElseView.setOnClickListener(this);
        }

        void setClickListener(org.galnevik.jpgexplore.adapter.ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        void bind(SellerEntry entry) {
            String seller = entry.seller.getName();
            image.setImageUrl(entry.seller.getAvatarUrl());
            nameView.setText(seller);
            // A null country leaves the text empty instead of passing null to countryName.
            countryView.setText(entry.seller.getCountry() != null ? UiHelper.countryName(entry.seller.getCountry()) : null);
            paymentSystemsView.setText(entry.seller.getPaymentSystems());
            itemsCountView.setText(String.valueOf(entry.itemCount));
            // The toggle icons show their flags through their selected state.
            searchableView.setSelected(entry.searchable);
            someoneElseView.setSelected(entry.someoneElse);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Passes the raw adapter position, which may be NO_POSITION; onItemClick checks
                // the range.
                clickListener.onItemClick(v, getAdapterPosition(), false);
            }
        }
    }
}
