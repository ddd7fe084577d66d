/*
 * Wraps a collection of SellItem entries and an owning Loadout. Only the items are serialized, as
 * a counted list under the itemCount and item_ keys.
 */
package app.model;

import app.util.Logger;
import app.storage.bundle.Bundle2;
import app.storage.bundle.BundleUtils;

import java.util.Collection;

public final class SellItemList implements NodeSerializable {
    public static final class SellItemListParser implements NodeDeserializer {
        private final SellItem.SellItemParser itemParser;

        /**
         * Chains a SellItemParser over a TradeItemDeserializer, both using the same logger.
         */
        public SellItemListParser(Logger context) {
            itemParser = new SellItem.SellItemParser(context,
                new TradeItem.TradeItemDeserializer(context));
        }

        @Override
        public SellItemList readFrom(Bundle2 source) {
            // Reads at most 65536 items.
            Collection<SellItem> items = BundleUtils.getObjectList(source,
                itemParser, ITEM_COUNT_KEY, ITEM_PREFIX, 65536);
            // The owner is not stored, so a parsed list always has a null owner.
            return new SellItemList(items, null);
        }
    }

    static final String ITEM_COUNT_KEY = "itemCount";
    static final String ITEM_PREFIX = "item_";

    private final Collection<SellItem> items;
    private final Loadout owner;

    public SellItemList(Collection<SellItem> items, Loadout owner) {
        // Keeps the given collection itself, so later changes to it show in getItems and writeTo.
        this.items = items;
        this.owner = owner;
    }

    @Override
    public void writeTo(Bundle2 destination, Bundle2.BundleFactory factory) {
        BundleUtils.putObjectList(destination, factory, items, ITEM_COUNT_KEY, ITEM_PREFIX);
    }

    public Collection<SellItem> getItems() {
        return items;
    }

    public Loadout getOwner() {
        return owner;
    }
}
