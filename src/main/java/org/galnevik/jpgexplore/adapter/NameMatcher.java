package org.galnevik.jpgexplore.adapter;

import app.core.lib.util.TextUtils;
import app.data.filter.TextMatcher;

/**
 * Filters ship items by name. The matching rules come from TextUtils.matches.
 */
final class NameMatcher implements TextMatcher<ShipListAdapter.ShipItem> {
    @Override
    public boolean matches(ShipListAdapter.ShipItem object, String textFilter) {
        return TextUtils.matches(object.name, textFilter);
    }
}
