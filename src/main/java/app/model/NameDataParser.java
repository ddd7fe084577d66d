/*
 * Rebuilds a NameValue from a bundle's "name" and "data" strings, returning null when either is
 * absent.
 */
package app.model;

import app.storage.bundle.Bundle2;

final class NameDataParser implements NodeSerializable.NodeDeserializer {
    @Override
    public NodeSerializable readFrom(Bundle2 bundle) {
        String name = bundle.getString("name", null);
        String data = bundle.getString("data", null);
        return (name != null && data != null) ? new NameValue(name, data) : null;
    }
}
