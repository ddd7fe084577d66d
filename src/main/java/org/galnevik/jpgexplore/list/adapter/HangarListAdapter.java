/*
 * Backs a RecyclerView of hangar names. setHangars builds sorted HangarEntry rows, and a
 * FilterableList keeps the rows that match the current text query. Every adapter position (item
 * count, binding, clicks, check changes, send-state updates) indexes that filtered list, not the
 * full one. Checks and send states are kept in a set and a map keyed by name, apart from the rows,
 * so rebuilding or filtering the rows leaves them in place. HangarHolder passes clicks and
 * check-box changes back to the adapter with its adapter position, and the adapter turns them into
 * listener calls.
 */
package org.galnevik.jpgexplore.list.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.lib.util.TextUtils;
import app.data.filter.FilterableList;
import app.data.filter.TextMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.galnevik.jpgexplore.R;

/**
 * Lists hangar names with two toggles per row ("searchable", "someone else"), an optional check
 * box per row and the state of the last send. Checks are kept by name, so they survive filtering
 * and reordering.
 */
public final class HangarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Gets the row's name, and longClick tells a long press from a tap. Taps on the two toggle
     * icons never reach it; it only gets taps on the rest of the row and long presses on the row.
     */
    public interface ItemClickListener {
        void onItemClick(View view, String hangarName, boolean longClick);
    }

    /**
     * Carries no data, so read getCheckedNames or getCheckedCount. It fires after user checks,
     * checkAll, setHangars dropping checked names, or leaving check mode with checks set.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * The ordinal is the image level of the row's send-state indicator.
     */
    public enum SendState {
        /**
         * Order matters: bind uses the ordinal as the indicator's image level, so PENDING is 1,
         * COMPLETE 2 and ERROR 3. Reordering or inserting constants changes which image shows, and
         * NONE hides the indicator.
         */
        NONE, PENDING, COMPLETE, ERROR
    }

    /**
     * Row matcher shared by filter and refilter: a row shows when TextUtils.matches accepts its
     * name against the query.
     */
    private static final TextMatcher<HangarEntry> NAME_MATCHER = new TextMatcher<HangarEntry>() {
        @Override
        public boolean matches(HangarEntry item, String text) {
            return TextUtils.matches(item.name, text);
        }
    };

    /**
     * All rows in display order: case-insensitive by name, reversed when reverseSortOrder is set.
     * Adapter positions index filterHelper's items instead.
     */
    private final List<HangarEntry> hangars = new ArrayList<>();
    private final FilterableList<HangarEntry> filterHelper = new FilterableList<>();
    /**
     * A LinkedHashSet, so getCheckedNames keeps check order and a name checked twice is held once.
     */
    private final Set<String> checkedNames = new LinkedHashSet<>();
    /**
     * Last send state per name, kept across setHangars and filtering; names without an entry bind
     * as NONE. Entries are only ever added or replaced here.
     */
    private final Map<String, SendState> sendStates = new HashMap<>();

    private ItemClickListener itemClickListener;
    private SelectionListener selectionListener;
    private SearchableListener searchableListener;
    private SomeoneElseListener someoneElseListener;
    /**
     * Whether rows show their check box; bind sets it to GONE otherwise.
     */
    private boolean checkMode;
    private boolean reverseSortOrder;

    /**
     * searchable is true when the name is not in notSearchable, someoneElse when it is not in
     * notSomeoneElse. Checks on names that are gone are dropped. The current filter is kept.
     */
    public void setHangars(Collection<String> names, Collection<String> notSearchable, Collection<String> notSomeoneElse) {
        hangars.clear();
        if (names != null) {
            for (String name : names) {
                hangars.add(new HangarEntry(name, !notSearchable.contains(name), !notSomeoneElse.contains(name)));
            }
        }
        // Case-insensitive sort, so "alpha" comes before "Beta". With reverseSortOrder set, the
        // sorted list is reversed afterwards, giving "gamma", "Beta", "alpha".
        Collections.sort(hangars, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name));
        if (reverseSortOrder) {
            Collections.reverse(hangars);
        }

        // retainAll is true only when a check was dropped. For example, checks {A, B} with new
        // names {A, C} leave {A} and report a change, and only then is the selection listener
        // told, after the data change notice.
        boolean changed = checkedNames.retainAll(namesOf(hangars));
        // Re-applies the stored query to the new rows, so the filter typed before a reload stays
        // in effect.
        filterHelper.refilter(hangars, NAME_MATCHER);
        notifyDataSetChanged();
        if (changed) {
            notifySelectionChanged();
        }
    }

    private static Set<String> namesOf(List<HangarEntry> entries) {
        Set<String> names = new LinkedHashSet<>();
        for (HangarEntry entry : entries) {
            names.add(entry.name);
        }
        return names;
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The view only sees filtered rows; getHangarCount gives the unfiltered total.
        return filterHelper.getItems().size();
    }

    public int getHangarCount() {
        return hangars.size();
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    /**
     * Leaving check mode drops every check.
     */
    public void setCheckMode(boolean checkMode) {
        // An unchanged value is a no-op, so repeated calls neither clear checks nor rebind.
        if (this.checkMode != checkMode) {
            this.checkMode = checkMode;
            // The listener fires only if there were checks to drop. The rebind below runs either
            // way so every row shows or hides its box.
            if (!checkMode && !checkedNames.isEmpty()) {
                checkedNames.clear();
                notifySelectionChanged();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Checks or unchecks only the rows the filter shows.
     */
    public void checkAll(boolean checked) {
        boolean changed = false;
        // Only filtered rows are touched. If the filter shows just Kestrel out of Kestrel and
        // Heron, checkAll(true) adds Kestrel alone, and checkAll(false) leaves a check on Heron in
        // place.
        for (HangarEntry entry : filterHelper.getItems()) {
            // changed ORs each add or remove result, so it is true when at least one name really
            // changed; otherwise the rebind and the listener are skipped.
            changed |= checked ? checkedNames.add(entry.name) : checkedNames.remove(entry.name);
        }
        if (changed) {
            notifyDataSetChanged();
            notifySelectionChanged();
        }
    }

    /**
     * All checked names, hidden ones included, in the order they were checked.
     */
    public Collection<String> getCheckedNames() {
        // A new list, so callers can keep or change it without touching the adapter's set.
        return new ArrayList<>(checkedNames);
    }

    /**
     * Counts only the checked rows the filter shows.
     */
    public int getCheckedCount() {
        int count = 0;
        // Can be lower than getCheckedNames().size(): with checks {A, B} and only A shown, it
        // returns 1.
        for (HangarEntry entry : filterHelper.getItems()) {
            if (checkedNames.contains(entry.name)) {
                count++;
            }
        }
        return count;
    }

    public void applyFilter(String filter) {
        // getFilter and saveState read the query back from filterHelper, and setHangars applies it
        // again.
        if (filterHelper.filter(hangars, filter, NAME_MATCHER)) {
            notifyDataSetChanged();
        }
    }

    public String getFilter() {
        return filterHelper.getQuery();
    }

    public boolean isReverseSortOrder() {
        return reverseSortOrder;
    }

    public void setReverseSortOrder(boolean reverseSortOrder) {
        if (this.reverseSortOrder != reverseSortOrder) {
            this.reverseSortOrder = reverseSortOrder;
            // Both lists are reversed in place rather than rebuilt. setHangars applies the flag
            // again after its own sort, so the order holds across reloads.
            Collections.reverse(hangars);
            filterHelper.reverse();
            notifyDataSetChanged();
        }
    }

    public void setSendState(String hangarName, SendState state) {
        // Stored even when the name is not listed or is filtered out, so the state shows once the
        // row appears. Only visible rows with that name get a change notice, at their filtered
        // positions.
        sendStates.put(hangarName, state);
        List<HangarEntry> visible = filterHelper.getItems();
        for (int i = 0; i < visible.size(); i++) {
            if (visible.get(i).name.equals(hangarName)) {
                notifyItemChanged(i);
            }
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setSearchableListener(SearchableListener listener) {
        searchableListener = listener;
    }

    public void setSomeoneElseListener(SomeoneElseListener listener) {
        someoneElseListener = listener;
    }

    public void saveState(Bundle outState) {
        // These keys are the ones restoreState reads. Checks are saved as an ArrayList in check
        // order.
        outState.putBoolean("hangarCheckMode", checkMode);
        outState.putStringArrayList("checkedHangars", new ArrayList<>(checkedNames));
        outState.putBoolean("hangarReverseOrder", reverseSortOrder);
        outState.putString("hangarFilter", filterHelper.getQuery());
    }

    /**
     * Call after setHangars: checks on names that are not listed are dropped.
     */
    public void restoreState(Bundle savedState) {
        // Check mode is restored first, because switching it off clears checks, and the saved
        // checks are put back only after that. A missing key keeps the current mode.
        setCheckMode(savedState.getBoolean("hangarCheckMode", checkMode));
        ArrayList<String> checked = savedState.getStringArrayList("checkedHangars");
        if (checked != null) {
            checkedNames.clear();
            checkedNames.addAll(checked);
            // Drops saved names that are not among the rows, which is why setHangars has to run
            // first. Saved [A, B] with rows A and C leaves [A].
            checkedNames.retainAll(namesOf(hangars));
        }
        // A missing key reads as false, which is ascending order.
        setReverseSortOrder(savedState.getBoolean("hangarReverseOrder"));
        applyFilter(savedState.getString("hangarFilter"));
        // Rebinds for the restored checks, which the calls above do not announce when mode, order
        // and filter are unchanged.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hangar_name_item, parent, false);
        return new HangarHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position indexes the filtered rows; a name with no stored send state binds as NONE.
        HangarEntry entry = filterHelper.getItems().get(position);
        SendState state = sendStates.get(entry.name);
        ((HangarHolder) holder).bind(entry, checkMode, checkedNames.contains(entry.name), state != null ? state : SendState.NONE);
    }

    void onRowClick(View view, int position, boolean longClick) {
        // Rejects NO_POSITION (-1) from a holder whose row is gone or not laid out yet, and
        // positions past the filtered end.
        if (position < 0 || position >= filterHelper.getItems().size()) {
            return;
        }
        HangarEntry entry = filterHelper.getItems().get(position);
        if (!longClick) {
            // A toggle tap flips the flag on the entry, updates the icon without a rebind, tells
            // the matching listener and stops there. setHangars rebuilds entries from the caller's
            // collections, so the flip lasts across reloads only if the listener records it.
            int id = view.getId();
            if (id == R.id.hangar_searchable) {
                entry.searchable = !entry.searchable;
                view.setSelected(entry.searchable);
                if (searchableListener != null) {
                    searchableListener.onSearchableChanged(entry.name, entry.searchable);
                }
                return;
            } else if (id == R.id.hangar_someone_else) {
                entry.someoneElse = !entry.someoneElse;
                view.setSelected(entry.someoneElse);
                if (someoneElseListener != null) {
                    someoneElseListener.onSomeoneElseChanged(entry.name, entry.someoneElse);
                }
                return;
            }
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, entry.name, longClick);
        }
    }

    void onRowChecked(int position, boolean checked) {
        if (position < 0 || position >= filterHelper.getItems().size()) {
            return;
        }
        String name = filterHelper.getItems().get(position).name;
        // add and remove return false when nothing changes, for example checking a name that is
        // already checked, so no-op changes don't call the listener.
        if (checked ? checkedNames.add(name) : checkedNames.remove(name)) {
            notifySelectionChanged();
        }
    }

    /**
     * Row model: name is the key for checks and send states, and the two flags are flipped in
     * place by toggle taps.
     */
    static final class HangarEntry {
        final String name;
        boolean searchable;
        boolean someoneElse;

        HangarEntry(String name, boolean searchable, boolean someoneElse) {
            this.name = name;
            this.searchable = searchable;
            this.someoneElse = someoneElse;
        }
    }

    static final class HangarHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
        private final HangarListAdapter adapter;
        private final TextView nameView;
        private final CheckBox checkBox;
        private final ImageView searchableView;
        private final ImageView someoneElseView;
        private final ImageView sendStateView;
        /**
         * Lets onCheckedChanged ignore bind's own setChecked; without it every rebind would send
         * the stored check back into the adapter as a user change.
         */
        private boolean binding;

        HangarHolder(View itemView, HangarListAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            // The row and both toggle icons share this listener, and onRowClick tells them apart
            // by view id.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            nameView = itemView.findViewById(R.id.hangar_name);
            checkBox = itemView.findViewById(R.id.hangar_checked);
            checkBox.setOnCheckedChangeListener(this);
            searchableView = itemView.findViewById(R.id.hangar_searchable);
            searchableView.setOnClickListener(this);
            someoneElseView = itemView.findViewById(R.id.hangar_someone_else);
            someoneElseView.setOnClickListener(this);
            sendStateView = itemView.findViewById(R.id.hangar_send_state);
        }

        void bind(HangarEntry entry, boolean checkMode, boolean checked, SendState sendState) {
            binding = true;
            nameView.setText(entry.name);
            checkBox.setChecked(checked);
            checkBox.setVisibility(checkMode ? View.VISIBLE : View.GONE);
            searchableView.setSelected(entry.searchable);
            someoneElseView.setSelected(entry.someoneElse);
            sendStateView.setImageLevel(sendState.ordinal());
            sendStateView.setVisibility(sendState == SendState.NONE ? View.GONE : View.VISIBLE);
            binding = false;
        }

        @Override
        public void onClick(View v) {
            adapter.onRowClick(v, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            adapter.onRowClick(v, getAdapterPosition(), true);
            // Returning true consumes the long press, so no tap follows it.
            return true;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Setting the box while binding is not a user change.
            if (!binding) {
                adapter.onRowChecked(getAdapterPosition(), isChecked);
            }
        }
    }
}
