/*
 * Maps each owner name to that owner's trade items and round-trips the map through Bundle2 nodes.
 * ofOwner loads one owner's items from an ImportIndex as they are, while ofOwnerAs copies them
 * under a new owner name with source HANGAR. The deserializer reads ownerCount and then one
 * owner_i node per owner, holding its name and item list. writeTo produces that same layout,
 * numbering owners from 0 in map iteration order.
 */
package app.model;

import app.cache.index.ImportIndex;
import app.storage.bundle.Bundle2;
import app.storage.bundle.BundleUtils;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;
import app.util.StringUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemsByOwner extends HashMap<String, Collection<TradeItem>> implements NodeSerializable {

    public ItemsByOwner() {
    }

    public ItemsByOwner(int i) {
        super(i);
    }

    private ItemsByOwner(ImportIndex index, String owner) {
        super(1);
        loadOwner(index, owner);
    }

    private ItemsByOwner(ImportIndex index, String owner, String newOwner) {
        super(1);
        loadOwnerAs(index, owner, newOwner);
    }

    public static ItemsByOwner ofOwner(ImportIndex index, String owner) {
        return new ItemsByOwner(index, owner);
    }

    public static ItemsByOwner ofOwnerAs(ImportIndex index, String owner, String newOwner) {
        return new ItemsByOwner(index, owner, newOwner);
    }

    private void loadOwner(ImportIndex index, String owner) {
        List<TradeItem> items = index.itemsFor(owner);
        // An owner the index returns no list for leaves the map empty; otherwise the returned list
        // itself is stored, with no copy made here.
        if (items != null) {
            put(owner, items);
        }
    }

    private void loadOwnerAs(ImportIndex index, String owner, String newOwner) {
        List<TradeItem> items = index.itemsFor(owner);
        if (items != null) {
            try {
                List<TradeItem> tradeItems = new ArrayList<>(items.size());
                // One builder serves every item: copyFrom overwrites all copied fields on each
                // pass, while source and owner stay HANGAR and newOwner.
                TradeItem.TradeItemBuilder builder = new TradeItem.TradeItemBuilder(ItemSource.HANGAR, newOwner);
                for (TradeItem item : items) {
                    builder.copyFrom(item);
                    tradeItems.add(builder.build());
                }
                // This put is reached only if every item built; a FormatException on any one item
                // skips it, so the owner is dropped entirely instead of partly copied.
                put(newOwner, tradeItems);
            } catch (FormatException ignored) {
            }
        }
    }

    public static final class ItemsByOwnerDeserializer implements NodeDeserializer{

        private final Logger logger;
        private final TradeItem.TradeItemDeserializer itemDeserializer;

        public ItemsByOwnerDeserializer(Logger logger) {
            this.logger = logger;
            itemDeserializer = new TradeItem.TradeItemDeserializer(logger);
        }

        @Override
        public ItemsByOwner readFrom(Bundle2 bundle) {
            int ownerCount = BundleUtils.getBoundedInt(bundle, "ownerCount", 65536);
            // A negative count gives null instead of an empty map.
            if (ownerCount < 0) {
                return null;
            }
            ItemsByOwner itemsByOwner = new ItemsByOwner(ownerCount);
            for (int i = 0; i < ownerCount; i++) {
                Bundle2 ownerNode = bundle.getBundle("owner_" + i, null);
                // Missing owner nodes and blank names are logged and skipped, so the result can
                // hold fewer owners than ownerCount.
                if (ownerNode == null) {
                    logger.log(LogLevel.WARNING, logTag, "Can't get owner node, ownerId: " + i);
                    continue;
                }
                String owner = ownerNode.getString("name", null);
                if (StringUtil.isNullOrEmpty(owner)) {
                    logger.log(LogLevel.WARNING, logTag, "Can't get owner name, ownerId: " + i);
                    continue;
                }
                Collection<TradeItem> items = BundleUtils.getObjectList(
                        ownerNode, itemDeserializer, "itemCount", "item_", 65536);
                // If two nodes share a name, the later one replaces the earlier list.
                itemsByOwner.put(owner, items);
            }
            return itemsByOwner;
        }
    }

    private static final String logTag = "c";

    @Override
    public void writeTo(Bundle2 root, Bundle2.BundleFactory factory) {
        root.putInt("ownerCount", size());
        // This counter is separate from the read-side indexes, so owners skipped on read are
        // renumbered without gaps when written back.
        int i = 0;
        for (Map.Entry<String, Collection<TradeItem>> entry : entrySet()) {
            String owner = entry.getKey();
            Collection<TradeItem> items = entry.getValue();
            Bundle2 ownerNode = factory.create();
            ownerNode.putString("name", owner);
            BundleUtils.putObjectList(ownerNode, factory, items, "itemCount", "item_");
            root.putBundle("owner_" + i, ownerNode);
            i++;
        }
    }
}
