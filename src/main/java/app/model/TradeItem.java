/*
 * A trade listing whose fields are fixed at build, except the two ship ids, with a builder that
 * validates on build and a Bundle2 round trip. Numeric fields use sentinels for absent values: -1
 * for melt price, quantity and both ship ids, and -2 for insurance. The has methods test against
 * these sentinels. writeTo omits absent and default values, and the deserializer supplies the same
 * defaults for missing keys. Either ship id can be filled in later, once, through its IfUnset
 * setter.
 */
package app.model;

import app.storage.bundle.Bundle2;
import app.util.CompareUtil;
import app.util.FormatException;
import app.util.IntArrays;
import app.util.LogLevel;
import app.util.Logger;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public final class TradeItem implements NodeSerializable {

    public static final class TradeItemBuilder {

        private final ItemSource source;
        private final String owner;
        private ShipRole type;
        private String name;
        private String upgradeFrom;
        /**
         * Insurance of -2 means none. hasInsurance accepts -1 and up, so -1 counts as present and
         * is written out.
         */
        private int insurance = -2;
        private double meltPrice = -1;
        /**
         * If this is left at -1, build fails, because the price must be above -1; 0 is accepted.
         */
        private double sellPrice = -1;
        private int quantity = -1;
        private String remarkEn;
        private String remarkRu;
        private String urlPath;
        private int flags;
        private Set<Integer> ids;
        private int shipId = -1;
        private int sourceShipId = -1;
        /**
         * Only the constructor reads this. It is never serialized; copyFrom and the deserializer
         * restore it for items whose name equals upgradeFrom, which were built with it.
         */
        private boolean upgrade;

        /**
         * Source and owner come from the item because they are final here and copyFrom leaves them
         * alone.
         */
        public TradeItemBuilder(TradeItem item) {
            this.source = item.source;
            this.owner = item.owner;
            copyFrom(item);
        }

        public TradeItemBuilder(ItemSource source, String owner) {
            this.source = source;
            this.owner = owner;
        }

        public void setType(ShipRole type) {
            this.type = type;
        }

        /**
         * Can be called repeatedly; each call validates the current field values and makes a new
         * item.
         */
        public TradeItem build() throws FormatException {
            return new TradeItem(this);
        }

        public void setMeltPrice(double meltPrice) {
            this.meltPrice = meltPrice;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        /**
         * Stores the given set itself, so the built item and any copies share it.
         */
        public void setIds(Set<Integer> ids) {
            this.ids = ids;
        }

        public void setRemarkEn(String remarkEn) {
            this.remarkEn = remarkEn;
        }

        public void setUpgrade(boolean upgrade) {
            this.upgrade = upgrade;
        }

        public String getOwner() {
            return owner;
        }

        public void setRemarkRu(String remarkRu) {
            this.remarkRu = remarkRu;
        }

        public void setSellPrice(double sellPrice) {
            this.sellPrice = sellPrice;
        }

        public void setInsurance(int insurance) {
            // Anything below -2 is clamped to -2, keeping a single no-insurance value.
            if (insurance < -2) {
                insurance = -2;
            }
            this.insurance = insurance;
        }

        public int getShipId() {
            return shipId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setShipId(int shipId) {
            this.shipId = shipId;
        }

        public void setUpgradeFrom(String upgradeFrom) {
            this.upgradeFrom = upgradeFrom;
        }

        public void setUrlPath(String urlPath) {
            this.urlPath = urlPath;
        }

        public void setSourceShipId(int sourceShipId) {
            this.sourceShipId = sourceShipId;
        }

        public String getName() {
            return name;
        }

        public int getSourceShipId() {
            return sourceShipId;
        }

        /**
         * Leaves source and owner unchanged. The ids set is assigned by reference, so the
         * copy and the original share it.
         */
        public void copyFrom(TradeItem item) {
            this.name = item.name;
            this.type = item.type;
            this.upgradeFrom = item.upgradeFrom;
            // For example, name "A" with upgradeFrom "A" sets true, so rebuilding the copy passes
            // the same-ship check, while "A" from "B" sets false. item.name is never null here
            // because the constructor requires it.
            this.upgrade = item.name.equals(item.upgradeFrom);
            this.insurance = item.insurance;
            this.meltPrice = item.meltPrice;
            this.sellPrice = item.sellPrice;
            this.quantity = item.quantity;
            this.remarkRu = item.remarkRu;
            this.remarkEn = item.remarkEn;
            this.urlPath = item.urlPath;
            this.flags = item.flags;
            this.ids = item.ids;
            this.shipId = item.shipId;
            this.sourceShipId = item.sourceShipId;
        }

    }

    public static final class TradeItemDeserializer implements NodeDeserializer {

        private final Logger logger;

        public TradeItemDeserializer(Logger logger) {
            this.logger = logger;
        }

        @Override
        public NodeSerializable readFrom(Bundle2 root) {
            try {
                String source = root.getString("source", "");
                ItemSource srcValue = CompareUtil.enumValueOrThrow(ItemSource.class, source);
                String owner = root.getString("owner", null);
                // Owner has no default, so a missing one throws before the builder exists.
                if (owner == null) {
                    throw new FormatException("Missing owner");
                }
                TradeItemBuilder builder = new TradeItemBuilder(srcValue, owner);
                builder.setName(root.getString("name", null));
                String type = root.getString("type", null);
                builder.setType(CompareUtil.enumValueOrThrow(ShipRole.class, type));
                builder.setUpgradeFrom(root.getString("upgradeFrom", null));
                // A stored item passed the name check when it was first built.
                builder.setUpgrade(true);
                // These defaults match the builder's sentinels, so keys that writeTo omitted read
                // back as absent.
                builder.setInsurance(root.getInt("insurance", -2));
                builder.setMeltPrice(root.getDouble("meltPrice", -1));
                builder.setSellPrice(root.getDouble("sellPrice", -1));
                builder.setQuantity(root.getInt("quantity", -1));
                builder.setRemarkEn(root.getString("remarkEn", null));
                builder.setRemarkRu(root.getString("remarkRu", null));
                builder.setUrlPath(root.getString("urlPath", null));
                builder.setFlags(root.getInt("flags", 0));
                // Without an ids key the item keeps ids null, which getSellCount treats
                // differently from an empty set.
                int[] intArr = root.getIntArray("ids");
                if (intArr != null) {
                    builder.setIds(IntArrays.toSet(intArr));
                }
                builder.setShipId(root.getInt("shipId", -1));
                builder.setSourceShipId(root.getInt("sourceShipId", -1));
                return builder.build();
            } catch (FormatException e) {
                Logger l = logger;
                // Without a logger, the deserializer still returns null on failure, just without
                // logging.
                if (l != null) {
                    l.log(LogLevel.ERROR, logTag, "Failed load item: ", e);
                }
                return null;
            }
        }
    }

    /**
     * Adds two counts where -1 means unknown: (-1, 5) gives 5, (3, 4) gives 7, and (-1, -1) gives
     * -1.
     */
    public static int sumUnlessUnknown(int a, int b) {
        if (a == -1) {
            return b;
        } else if (b == -1) {
            return a;
        }
        return a + b;
    }

    private final ItemSource source;
    private final String owner;
    private final String name;
    private final ShipRole type;
    private final String upgradeFrom;
    private final int insurance;
    private final double meltPrice;
    private final double sellPrice;
    private final int quantity;
    private final String remarkRu;
    private final String remarkEn;
    private final String urlPath;
    private final int flags;
    private final Set<Integer> ids;
    /**
     * These are not final, because setShipIdIfUnset and setSourceShipIdIfUnset may fill them in
     * after construction.
     */
    private int shipId;
    private int sourceShipId;

    private TradeItem(TradeItemBuilder builder) throws FormatException {
        // Checks run in this order, and the first failure throws: name, type, owner, ship
        // insurance, then price.
        if (builder.name == null) {
            throw new FormatException("No sell ship name specified");
        } else if (builder.type == null) {
            throw new FormatException("No sell item type specified");
        } else if (builder.owner.isEmpty()) {
            throw new FormatException("No seller for item: " + builder.name);
        } else if (builder.type == ShipRole.SHIP && builder.insurance < -1) {
            throw new FormatException("No sell ship insurance specified");
        } else if (builder.sellPrice <= -1) {
            throw new FormatException("No sell item price specified");
        }

        // CCU items must name the ship they upgrade from; other types may leave it null.
        if (builder.type == ShipRole.CCU) {
            if (builder.upgradeFrom == null) {
                throw new FormatException("No CCU upgrade source ship specified");
            }
        }

        // Rejects an item that upgrades a ship into itself, unless the builder's upgrade flag is
        // set.
        if (!builder.upgrade && builder.name.equals(builder.upgradeFrom)) {
            throw new FormatException("Upgrade and dest ship is same: " + builder.name);
        }

        this.source = builder.source;
        this.owner = builder.owner;
        this.name = builder.name;
        this.type = builder.type;
        this.upgradeFrom = builder.upgradeFrom;
        this.insurance = builder.insurance;
        this.meltPrice = builder.meltPrice;
        this.sellPrice = builder.sellPrice;
        this.quantity = builder.quantity;
        this.remarkRu = builder.remarkRu;
        this.remarkEn = builder.remarkEn;
        this.urlPath = builder.urlPath;
        this.flags = builder.flags;
        this.ids = builder.ids;
        this.shipId = builder.shipId;
        this.sourceShipId = builder.sourceShipId;
    }

    private static final String logTag = "u";

    public final boolean hasMeltPrice() {
        // Zero counts as a melt price; only negatives mean none.
        return meltPrice >= 0;
    }

    public final boolean hasQuantity() {
        return quantity >= 0;
    }

    public final boolean hasFlagBitOne() {
        // Tests only the lowest bit of flags.
        return (flags & 1) != 0;
    }

    public final boolean hasInsurance() {
        // False only for values below -1, which the builder clamps to the -2 no-insurance default.
        return insurance >= -1;
    }

    public final void setShipIdIfUnset(int id) {
        // Writes only while the id is still -1, so the first assigned id sticks and a later call
        // is ignored.
        if (shipId == -1) {
            shipId = id;
        }
    }

    @Override
    public void writeTo(Bundle2 root, Bundle2.BundleFactory factory) {
        // Source, owner, name, type and sellPrice are always written; the others are written only
        // when present or non-default.
        root.putString("source", source.name());
        root.putString("owner", owner);
        root.putString("name", name);
        root.putString("type", type.name());
        if (upgradeFrom != null) {
            root.putString("upgradeFrom", upgradeFrom);
        }
        // An insurance of -1 is written, while -2 is omitted and restored by the read default.
        if (hasInsurance()) {
            root.putInt("insurance", insurance);
        }
        if (hasMeltPrice()) {
            root.putDouble("meltPrice", meltPrice);
        }
        root.putDouble("sellPrice", sellPrice);
        // Negative quantities are not written, so any of them reads back as -1.
        if (hasQuantity()) {
            root.putInt("quantity", quantity);
        }
        if (remarkEn != null) {
            root.putString("remarkEn", remarkEn);
        }
        if (remarkRu != null) {
            root.putString("remarkRu", remarkRu);
        }
        if (urlPath != null) {
            root.putString("urlPath", urlPath);
        }
        if (flags != 0) {
            root.putInt("flags", flags);
        }
        if (ids != null) {
            root.putIntArray("ids", IntArrays.toIntArray(ids));
        }
        if (shipId != -1) {
            root.putInt("shipId", shipId);
        }
        if (sourceShipId != -1) {
            root.putInt("sourceShipId", sourceShipId);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TradeItem)) {
            return false;
        }
        TradeItem o = (TradeItem) obj;
        // Compares every field, including the mutable ship ids, so filling one in can make two
        // items unequal.
        return shipId == o.shipId && sourceShipId == o.sourceShipId
                && type == o.type && source == o.source
                && quantity == o.quantity && insurance == o.insurance
                && CompareUtil.equalsNullSafe(owner, o.owner)
                && CompareUtil.equalsNullSafe(name, o.name)
                && CompareUtil.equalsNullSafe(upgradeFrom, o.upgradeFrom)
                && meltPrice == o.meltPrice && sellPrice == o.sellPrice
                && CompareUtil.equalsNullSafe(remarkRu, o.remarkRu)
                && CompareUtil.equalsNullSafe(remarkEn, o.remarkEn)
                && CompareUtil.equalsNullSafe(urlPath, o.urlPath)
                && flags == o.flags && CompareUtil.equalsNullSafe(ids, o.ids);
    }

    @Override
    public int hashCode() {
        // Hashes only fields that never change after build. Equal items agree on all of them, and
        // setting a ship id later leaves the hash as it was.
        return Objects.hash(source, owner, name, type, upgradeFrom, quantity, insurance, flags);
    }

    public final void setSourceShipIdIfUnset(int id) {
        if (sourceShipId == -1) {
            sourceShipId = id;
        }
    }

    public final int getShipId() {
        return shipId;
    }

    public final String getName() {
        return name;
    }

    public final int getFlags() {
        return flags;
    }

    public final int getInsurance() {
        return insurance;
    }

    public final double getMeltPrice() {
        return meltPrice;
    }

    public final String getOwner() {
        return owner;
    }

    public final Set<Integer> getIds() {
        // Returns a read-only view of the set taken from the builder, or null when no ids were
        // given.
        return ids != null ? Collections.unmodifiableSet(ids) : null;
    }

    public final int getQuantity() {
        return quantity;
    }

    public final String getRemarkEn() {
        return remarkEn;
    }

    public final String getRemarkRu() {
        return remarkRu;
    }

    public final double getSellPrice() {
        return sellPrice;
    }

    public final int getShipIdentifier() {
        return shipId;
    }

    public final String getItemName() {
        return name;
    }

    public final ItemSource getSource() {
        return source;
    }

    public final int getSourceShipId() {
        return sourceShipId;
    }

    public final String getUpgradeFrom() {
        return upgradeFrom;
    }

    public final double getTotalSellPrice() {
        // For example, sellPrice 10 with quantity -1 and ids {1, 2, 3} gives 10 * 3 = 30; with
        // quantity 2 it gives 20.
        return sellPrice * getSellCount();
    }

    /** The count getTotalSellPrice multiplies by: quantity, else the ids count, else 1. */
    public final int getSellCount() {
        // Only exactly -1 falls through; then null ids give 1 and an empty set gives 0.
        if (quantity != -1) {
            return quantity;
        } else if (ids != null) {
            return ids.size();
        } else {
            return 1;
        }
    }

    public final ShipRole getType() {
        return type;
    }

    public final String getUrlPath() {
        return urlPath;
    }

}
