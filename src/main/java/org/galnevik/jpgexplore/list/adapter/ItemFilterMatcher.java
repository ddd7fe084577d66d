/*
 * Matches sell items against a filter query by the base item's name, using TextUtils.matches.
 */
package org.galnevik.jpgexplore.list.adapter;

import app.model.SellItem;
import app.core.lib.util.TextUtils;
import app.data.filter.TextMatcher;

final class ItemFilterMatcher implements TextMatcher<SellItem> {

    @Override
    public boolean matches(SellItem item, String filter) {
        return TextUtils.matches(item.getBaseItem().getItemName(), filter);
    }
}
