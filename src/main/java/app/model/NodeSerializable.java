/*
 * Contract for writing an object into a Bundle2 node and reading it back.
 */
package app.model;

import app.storage.bundle.Bundle2;

public interface NodeSerializable {

    interface NodeDeserializer {

        NodeSerializable readFrom(Bundle2 root);

    }

    void writeTo(Bundle2 root, Bundle2.BundleFactory factory);

}
