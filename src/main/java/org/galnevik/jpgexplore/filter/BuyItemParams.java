/*
 * Navigation arguments that carry one TradeItem, serialized into a nested "info" bundle inside the
 * FragmentArgs bundle. The Builder path writes the item out. fromBundle reads it back and returns
 * null when the bundle is null or cannot be read. matches treats two entries as the same
 * destination when the base check passes and their items are equal.
 */
package org.galnevik.jpgexplore.filter;

import android.os.Bundle;
import android.util.Log;

import app.model.TradeItem;
import app.util.CompareUtil;
import app.util.FormatException;

import org.galnevik.jpgexplore.platform.BundleWrapper;
import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.NavEntry;

public final class BuyItemParams extends FragmentArgs {

    private static final String TAG = "b";

    private final TradeItem item;

    /**
     * The item must be non-null, because writeTo is called on it directly.
     */
    private BuyItemParams(Builder builder) {
        item = builder.item;

        final BundleWrapper infoBundle = new BundleWrapper();
        item.writeTo(infoBundle, BundleWrapper.FACTORY);

        bundle.putBundle("info", infoBundle.getBundle());
    }

    /**
     * Both a missing "info" bundle and an unreadable item throw FormatException, which fromBundle
     * turns into a logged null.
     */
    private BuyItemParams(Bundle bundle) throws FormatException {
        super(bundle);

        final Bundle infoBundle = bundle.getBundle("info");
        if (infoBundle == null) {
            throw new FormatException("No extra info in bundle");
        }

        // The cast assumes the deserializer yields a TradeItem; a null result is rejected just
        // below.
        final TradeItem newItem = (TradeItem) new TradeItem.TradeItemDeserializer(null).readFrom(new BundleWrapper(infoBundle));
        if (newItem == null) {
            throw new FormatException("No item info in bundle");
        }

        this.item = newItem;
    }

    public static BuyItemParams fromBundle(Bundle bundle) {
        try {
            return bundle != null ? new BuyItemParams(bundle) : null;
        } catch (FormatException ex) {
            Log.w(TAG, "Can't create from bundle BuyItemParams: ", ex);
            return null;
        }
    }

    /**
     * Items are compared with equalsNullSafe, so two entries that both lack an item still match.
     */
    @Override
    public boolean matches(NavEntry other) {
        if (super.matches(other) && other instanceof BuyItemParams) {
            final BuyItemParams that = (BuyItemParams) other;
            return CompareUtil.equalsNullSafe(getItem(), that.getItem());
        }

        return false;
    }

    public TradeItem getItem() {
        return item;
    }

    public final static class Builder implements NavEntry.Tag {

        private final TradeItem item;

        public Builder(TradeItem item) {
            this.item = item;
        }

        public NavEntry build() {
            return new BuyItemParams(this);
        }
    }
}
