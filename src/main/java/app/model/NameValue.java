/*
 * Pairs a name with any value. writeTo stores the value's toString under "data", so PARSER reads
 * it back as a String rather than the original type.
 */
package app.model;

import app.storage.bundle.Bundle2;

public final class NameValue implements NodeSerializable {
    public static final NodeDeserializer PARSER = new NameDataParser();

    public final String name;
    public final Object value;

    public NameValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public void writeTo(Bundle2 destination, Bundle2.BundleFactory factory) {
        destination.putString("name", name);
        destination.putString("data", value.toString());
    }
}
