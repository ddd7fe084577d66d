/*
 * Navigation arguments for a sell-item list that add no fields to ShowModeFilter. matches adds
 * only a type check, so a SellItemListParams never matches another ShowModeFilter subclass that
 * happens to hold the same values. fromBundle maps a null bundle to null.
 */
package org.galnevik.jpgexplore.filter;

import android.os.Bundle;

import app.search.ranking.SearchOptions;

import org.galnevik.jpgexplore.navigation2.NavEntry;

public final class SellItemListParams extends ShowModeFilter {

    private SellItemListParams(Builder builder) {
        super(builder);
    }

    private SellItemListParams(Bundle bundle) {
        super(bundle);
    }

    public static SellItemListParams fromBundle(Bundle bundle) {
        return bundle != null ? new SellItemListParams(bundle) : null;
    }


    /**
     * The base check runs first, then the exact type.
     */
    @Override
    public boolean matches(NavEntry other) {
        return super.matches(other) && other instanceof SellItemListParams;
    }

    public final static class Builder extends ShowModeFilter.Builder {

        public Builder(SearchOptions searchOptions) {
            super(searchOptions);
        }

        public NavEntry build() {
            return new SellItemListParams(this);
        }
    }
}
