/*
 * Navigation arguments holding a single seller name in the bundle under "sellerName". They are
 * built either from a saved bundle or from a Builder that fixes the name in its constructor. Two
 * filters match when the parent check passes, the other entry is also a SellerFilter and the names
 * are equal, with two null names counting as equal.
 */
package org.galnevik.jpgexplore.filter;

import android.os.Bundle;

import app.util.CompareUtil;

import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.NavEntry;

public final class SellerFilter extends FragmentArgs{
    private SellerFilter(Bundle bundle) {
        super(bundle);
    }

    private SellerFilter(SellerFilter.Builder builder) {
        this.bundle.putString("sellerName", builder.sellerName);
    }

    public static SellerFilter fromBundle(Bundle bundle) {
        // Returns null for a null bundle instead of an empty filter.
        return bundle != null ? new SellerFilter(bundle) : null;
    }

    @Override
    public boolean matches(NavEntry params) {
        if (super.matches(params) && params instanceof SellerFilter) {
            SellerFilter sellerFilter = (SellerFilter)params;
            return CompareUtil.equalsNullSafe(this.getSellerName(), sellerFilter.getSellerName());
        } else {
            return false;
        }
    }

    public String getSellerName() {
        return this.bundle.getString("sellerName");
    }

    public static final class Builder implements NavEntry.Tag {
        private final String sellerName;

        public Builder(String sellerName) {
            this.sellerName = sellerName;
        }

        public NavEntry build() {
            return new SellerFilter(this);
        }


    }
}
