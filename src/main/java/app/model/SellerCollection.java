/*
 * Keys inventories by their profile's seller name and moves them to and from a Bundle2 as a
 * counted list. Inventory.InventoryLoader reads at most 1024 entries.
 */
package app.model;

import app.util.Logger;
import app.storage.bundle.Bundle2;
import app.storage.bundle.BundleUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class SellerCollection implements NodeSerializable {
    public static final class SellerCollectionParser implements NodeDeserializer {
        private final Inventory.InventoryLoader parser;

        public SellerCollectionParser(Logger context) {
            parser = new Inventory.InventoryLoader(context);
        }

        @Override
        public NodeSerializable readFrom(Bundle2 source) {
            Collection<Inventory> sellers =
                BundleUtils.getObjectList(source, parser, SELLER_COUNT_KEY, SELLER_PREFIX, 1024);
            return new SellerCollection(sellers);
        }
    }

    static final String SELLER_COUNT_KEY = "sellerCount";
    static final String SELLER_PREFIX = "seller_";

    private final Map<String, Inventory> sellersByName;

    public SellerCollection(Collection<Inventory> sellers) {
        sellersByName = new HashMap<>();
        // A later inventory with the same name replaces an earlier one, so fewer entries may be
        // written back than were read.
        for (Inventory inventory : sellers) {
            sellersByName.put(inventory.getProfile().getName(), inventory);
        }
    }

    @Override
    public void writeTo(Bundle2 destination, Bundle2.BundleFactory factory) {
        // Written from HashMap values, so list order need not match the order they were read in.
        BundleUtils.putObjectList(destination, factory,
            sellersByName.values(), SELLER_COUNT_KEY, SELLER_PREFIX);
    }

    /**
     * Returns the live map, so changes to it affect what writeTo stores.
     */
    public Map<String, Inventory> getSellers() {
        return sellersByName;
    }
}
