/*
 * An ordered list of component types tied to one ComponentCategory, assembled by a chaining
 * builder. build passes the builder's own list to Loadout2, and getEntries wraps it in a read-only
 * view that keeps insertion order and duplicates.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Loadout2 {

    private final ComponentCategory source;

    private final List<ComponentType> entries;

    private Loadout2(LoadoutBuilder builder) {
        source = builder.source;
        entries = builder.entries;
    }

    public static final class LoadoutBuilder {

        private final ComponentCategory source;

        private final List<ComponentType> entries = new ArrayList<>();

        public LoadoutBuilder(ComponentCategory source) {
            this.source = source;
        }

        /**
         * Returns the builder so calls can chain.
         */
        public LoadoutBuilder addEntry(ComponentType component) {
            entries.add(component);
            return this;
        }

        public Loadout2 build() {
            return new Loadout2(this);
        }
    }

    public ComponentCategory getSource() {
        return source;
    }

    public List<ComponentType> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
