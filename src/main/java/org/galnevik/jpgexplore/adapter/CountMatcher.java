package org.galnevik.jpgexplore.adapter;

import app.data.filter.TextMatcher;

/**
 * Its result depends only on the item, so every filter text gives the same matches.
 */
final class CountMatcher implements TextMatcher<ShipListAdapter.ShipItem> {
    // Ignores the filter text and only accepts items with a positive count
    @Override
    public boolean matches(ShipListAdapter.ShipItem object, String textFilter) {
        return object.count > 0;
    }
}
