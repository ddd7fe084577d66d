/*
 * Holds a ship's components grouped by component type, and writes them to and reads them from a
 * Bundle2 node. The builder collects components into a multimap, and build hands that same
 * multimap to Hardpoints and seals it. writeTo stores a total count and numbers the components
 * hp_0, hp_1 and onward across all types. The deserializer reads that count back and loads each
 * numbered key in turn.
 */
package app.model;

import app.storage.bundle.Bundle2;
import app.storage.bundle.BundleUtils;
import app.util.DefaultListMultiMap;
import app.util.Logger;
import app.util.Multimap;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Hardpoints implements NodeSerializable {

    public static final class HardpointsBuilder {

        private final Multimap<ComponentType, ShipComponent> hardpoints = new DefaultListMultiMap<>();

        public void addComponent(ShipComponent component) {
            hardpoints.put(component.getType(), component);
        }

        public Hardpoints build() {
            return new Hardpoints(this);
        }
    }

    public static final class HardpointsDeserializer implements NodeDeserializer {

        final ShipComponent.ShipComponentDeserializer componentDeserializer;

        HardpointsDeserializer(Logger logger) {
            componentDeserializer = new ShipComponent.ShipComponentDeserializer(logger);
        }

        @Override
        public Hardpoints readFrom(Bundle2 bundle) {
            HardpointsBuilder builder = new HardpointsBuilder();
            int hardpointsQuantity = BundleUtils.getBoundedInt(bundle, "hardpointCount", 65536);
            for (int i = 0; i < hardpointsQuantity; i++) {
                String id = "hp_" + i;
                ShipComponent shipComponent = (ShipComponent) BundleUtils.getObject(bundle, id, componentDeserializer);
                // A component that fails to load comes back null and is dropped, so a later
                // writeTo renumbers the remaining ones without gaps.
                if (shipComponent != null) {
                    builder.addComponent(shipComponent);
                }
            }
            return builder.build();
        }
    }

    private final Multimap<ComponentType, ShipComponent> hardpoints;

    private Hardpoints(HardpointsBuilder builder) {
        hardpoints = builder.hardpoints;
        hardpoints.seal();
    }

    public List<ShipComponent> getHardpointsFor(ComponentType type) {
        List<ShipComponent> components = hardpoints.get(type);
        // Returns a read-only view of the stored list, or null when the multimap has no list for
        // the type.
        return components != null ? Collections.unmodifiableList(components) : null;
    }

    @Override
    public void writeTo(Bundle2 root, Bundle2.BundleFactory factory) {
        root.putInt("hardpointCount", hardpoints.valueCount());
        // One counter runs across all types, so keys stay contiguous: two weapons and one shield
        // give hp_0 to hp_2 and a count of 3.
        int component = 0;
        for (Map.Entry<ComponentType, List<ShipComponent>> entry : hardpoints.entrySet()) {
            List<ShipComponent> components = entry.getValue();
            for (ShipComponent shipComponent : components) {
                BundleUtils.putObject(root, factory, "hp_" + component, shipComponent);
                component++;
            }
        }
    }

    public boolean isEmpty() {
        return hardpoints.isEmpty();
    }
}
