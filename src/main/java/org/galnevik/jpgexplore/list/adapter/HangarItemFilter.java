package org.galnevik.jpgexplore.list.adapter;

import app.core.lib.util.TextUtils;
import app.data.filter.TextMatcher;
import app.model.TradeItem;

/**
 * Matches trade items against the filter by their item name.
 */
final class HangarItemFilter implements TextMatcher<TradeItem> {

    @Override
    public boolean matches(TradeItem item, String filter) {
        return TextUtils.matches(item.getItemName(), filter);
    }
}
