package org.galnevik.jpgexplore.adapter;

import common.base.app.util.StringUtils;
import app.data.filter.TextMatcher;

/**
 * Filters ship items by name. The matching rules come from StringUtils.matches.
 */
final class NameMatcher implements TextMatcher<ShipListAdapter.ShipItem> {
    @Override
    public boolean matches(ShipListAdapter.ShipItem object, String textFilter) {
        return StringUtils.matches(object.name, textFilter);
    }
}
