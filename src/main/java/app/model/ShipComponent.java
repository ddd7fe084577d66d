/*
 * Immutable description of one ship component, built through a setter-style builder and
 * round-tripped through Bundle2 nodes. The constructor rejects a missing type and turns empty
 * strings into null. That lets writeTo omit absent text fields and lets the deserializer's null
 * defaults restore them. The deserializer reads every field and defaults both quantities to 1,
 * like the builder. It returns null instead of throwing when a FormatException occurs.
 */
package app.model;

import app.storage.bundle.Bundle2;
import app.util.CompareUtil;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;
import app.util.StringUtil;

public final class ShipComponent implements NodeSerializable {

    public static final class ShipComponentDeserializer implements NodeDeserializer{

        private final Logger notNull;

        ShipComponentDeserializer(Logger logger) {
            this.notNull = logger;
        }

        @Override
        public ShipComponent readFrom(Bundle2 bundle) {
            try {
                ShipComponentBuilder builder = new ShipComponentBuilder();
                // The type is the only required field; a FormatException here or from build
                // abandons the whole component.
                builder.setType(CompareUtil.enumValueOrThrow(
                        ComponentType.class, bundle.getString("componentType", null)));
                builder.setName(bundle.getString("name", null));
                builder.setManufacturer(bundle.getString("manufacturer", null));
                builder.setDetails(bundle.getString("details", null));
                builder.setInstalledSize(bundle.getString("installedSize", null));
                builder.setMaxSize(bundle.getString("maxSize", null));
                builder.setCategory(bundle.getString("category", null));
                // The default of 1 matches the builder, for nodes that lack these keys.
                builder.setPerMountQuantity(bundle.getInt("perMountQuantity", 1));
                builder.setTotalMountsQuantity(bundle.getInt("totalMountsQuantity", 1));
                return builder.build();
            } catch (FormatException e) {
                // The caller gets null, and the Hardpoints deserializer skips such entries.
                notNull.log(LogLevel.ERROR, logTag, "Failed load: ", e);
                return null;
            }
        }
    }

    /**
     * Treats null and empty alike through StringUtil.isNullOrEmpty, so stored text fields are
     * either null or non-empty.
     */
    private static String nullIfBlank(String s) {
        return StringUtil.isNullOrEmpty(s) ? null : s;
    }

    public static final class ShipComponentBuilder {
        private ComponentType type;
        private String name;
        private String manufacturer;
        private String details;
        private String installedSize;
        private String maxSize;
        private String category;
        /**
         * Quantities default to 1 unless set; the setters accept any int, including zero or
         * negatives.
         */
        private int perMountQuantity = 1;
        private int totalMountsQuantity = 1;

        public void setType(ComponentType type) {
            this.type = type;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setInstalledSize(String installedSize) {
            this.installedSize = installedSize;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public void setMaxSize(String maxSize) {
            this.maxSize = maxSize;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPerMountQuantity(int perMountQuantity) {
            this.perMountQuantity = perMountQuantity;
        }

        public void setTotalMountsQuantity(int totalMountsQuantity) {
            this.totalMountsQuantity = totalMountsQuantity;
        }

        /**
         * Throws FormatException when no type was set; the builder's fields are not reset, so it
         * can be built again.
         */
        public ShipComponent build() throws FormatException {
            return new ShipComponent(this);
        }
    }

    private final ComponentType type;
    private final String name;
    private final String manufacturer;
    private final String details;
    private final String installedSize;
    private final String maxSize;
    private final String category;
    private final int perMountQuantity;
    private final int totalMountsQuantity;

    private ShipComponent(ShipComponentBuilder builder) throws FormatException {
        ShipComponentBuilder b = builder;
        // This check comes before any field is assigned, so a builder without a type yields no
        // instance.
        if (b.type == null) {
            throw new FormatException("missing component type");
        }
        type = b.type;
        name = nullIfBlank(b.name);
        manufacturer = nullIfBlank(b.manufacturer);
        details = nullIfBlank(b.details);
        installedSize = nullIfBlank(b.installedSize);
        maxSize = nullIfBlank(b.maxSize);
        category = nullIfBlank(b.category);
        perMountQuantity = b.perMountQuantity;
        totalMountsQuantity = b.totalMountsQuantity;
    }

    private static final String logTag = "i";

    @Override
    public void writeTo(Bundle2 root, Bundle2.BundleFactory factory) {
        // Type and both quantities are always written; text fields are written only when non-null,
        // which after nullIfBlank means non-empty.
        root.putString("componentType", type.name());
        if (name != null) {
            root.putString("name", name);
        }
        if (manufacturer != null) {
            root.putString("manufacturer", manufacturer);
        }
        if (details != null) {
            root.putString("details", details);
        }
        if (installedSize != null) {
            root.putString("installedSize", installedSize);
        }
        if (maxSize != null) {
            root.putString("maxSize", maxSize);
        }
        if (category != null) {
            root.putString("category", category);
        }
        root.putInt("perMountQuantity", perMountQuantity);
        root.putInt("totalMountsQuantity", totalMountsQuantity);
    }

    public String getCategory() {
        return category;
    }

    public ComponentType getType() {
        return type;
    }

    public String getDetails() {
        return details;
    }

    public String getInstalledSize() {
        return installedSize;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMaxSize() {
        return maxSize;
    }

    public String getName() {
        return name;
    }

    public int getPerMountQuantity() {
        return perMountQuantity;
    }

    /**
     * Passes the stored manufacturer through StringUtil.unescapeAmpersand; null stays null.
     */
    public String getTrimmedManufacturer() {
        return manufacturer != null ? StringUtil.unescapeAmpersand(manufacturer) : null;
    }

    public int getTotalMountsQuantity() {
        return totalMountsQuantity;
    }

    public boolean isMaxSizeOnly() {
        // Since maxSize is already null or non-empty, this is true exactly when maxSize is set and
        // installedSize is not.
        return installedSize == null && !StringUtil.isNullOrEmpty(maxSize);
    }
}
