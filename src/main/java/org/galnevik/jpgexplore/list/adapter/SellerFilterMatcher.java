/*
 * Matches seller list entries against a filter query by seller name, using TextUtils.matches.
 */
package org.galnevik.jpgexplore.list.adapter;

import app.core.lib.util.TextUtils;
import app.data.filter.TextMatcher;

final class SellerFilterMatcher implements TextMatcher<SellerAdapter.SellerEntry> {

    @Override
    public boolean matches(SellerAdapter.SellerEntry item, String filter) {
        return TextUtils.matches(item.seller.getName(), filter);
    }
}
