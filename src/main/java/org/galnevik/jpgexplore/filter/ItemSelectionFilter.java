/*
 * Extends the ship-list navigation arguments with a set of selected item ids and an "only no sync"
 * flag, both kept in the inherited bundle. The Builder starts empty, from an existing filter, or
 * from a bundle through fromBundle. build hands the Builder to the private constructor, which
 * writes only the values that differ from the defaults. The getters read the bundle back, and
 * matches uses them, so two filters match only when both extra values agree as well as the parent
 * values.
 */
package org.galnevik.jpgexplore.filter;

import android.os.Bundle;

import app.util.CompareUtil;

import org.galnevik.jpgexplore.navigation2.NavEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class ItemSelectionFilter extends ShipListParams {
    private ItemSelectionFilter(Bundle bundle) {
        super(bundle);
    }

    private ItemSelectionFilter(ItemSelectionFilter.Builder builder) {
        super(builder);
        // A null id set leaves the key absent, and getSelectedItemIds then reports null rather
        // than an empty set. The set is copied into an ArrayList because the bundle stores integer
        // lists.
        if (builder.selectedItemIds != null) {
            bundle.putIntegerArrayList("selectedItemIds", new ArrayList<>(builder.selectedItemIds));
        }

        // False is never written, since isOnlyNoSync already returns false when the key is
        // missing.
        if (builder.onlyNoSync) {
            bundle.putBoolean("onlyNoSync", true);
        }

    }

    public static ItemSelectionFilter fromBundle(Bundle bundle) {
        return bundle != null ? new ItemSelectionFilter(bundle) : null;
    }

    @Override
    public boolean matches(NavEntry params) {
        boolean result = false;
        if (super.matches(params) && params instanceof ItemSelectionFilter) {
            ItemSelectionFilter filter = (ItemSelectionFilter) params;
            // Comparing sets ignores order and duplicates: stored lists [3, 1, 3] and [1, 3] both
            // become {1, 3} and match.
            result = CompareUtil.equalsNullSafe(this.getSelectedItemIds(), filter.getSelectedItemIds());
            result = result && this.isOnlyNoSync() == filter.isOnlyNoSync();
        }

        return result;
    }

    public Set<Integer> getSelectedItemIds() {
        ArrayList<Integer> ids = this.bundle.getIntegerArrayList("selectedItemIds");
        return ids != null ? new HashSet<>(ids) : null;
    }

    public boolean isOnlyNoSync() {
        return this.bundle.getBoolean("onlyNoSync", false);
    }

    public static final class Builder extends ShipListParams.Builder {
        private Set<Integer> selectedItemIds;
        private boolean onlyNoSync;

        public Builder() {
        }

        public Builder(ItemSelectionFilter params) {
            super(params);
            // A null filter, as returned by fromBundle for a null bundle, leaves the id set null
            // and the flag false.
            if (params != null) {
                this.selectedItemIds = params.getSelectedItemIds();
                this.onlyNoSync = params.isOnlyNoSync();
            }

        }

        public static ItemSelectionFilter.Builder fromBundle(Bundle bundle) {
            ItemSelectionFilter params = ItemSelectionFilter.fromBundle(bundle);
            return new ItemSelectionFilter.Builder(params);
        }

        public void setSelectedItemIds(Set<Integer> items) {
            this.selectedItemIds = items;
        }

        public void setOnlyNoSync(boolean onlyNoSync) {
            this.onlyNoSync = onlyNoSync;
        }

        public ItemSelectionFilter build() {
            return new ItemSelectionFilter(this);
        }
    }
}
