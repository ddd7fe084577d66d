/*
 * Holds one immutable node of the map tree with named children, filled by a nested builder while
 * the parser reads a container tag. Children are kept in two views at once, a map by name and a
 * multimap by object kind, which the builder keeps in step. Construction checks that id, type and
 * path were set.
 */
package org.galnevik.jpgexplore.ui.map;

import b.b.a_2;

import app.util.FormatException;
import app.util.HashListMultiMap;
import app.util.Multimap;

import java.util.HashMap;
import java.util.Map;

/**
 * < container type="corridor" path="" > < object type="" path="" name="" /> < object ... /> < /container >
 */
public class MapContainer implements Container {
    private final int id;
    private final ContainerType type;
    private final a_2 path;
    /**
     * Child objects keyed by their names.
     */
    private final Map<String, MapItem> children;
    /**
     * Child objects grouped by object type (see {@link org.galnevik.jpgexplore.ui.map.ObjectType}).
     */
    private final Multimap<ObjectType, MapItem> objectsByType;

    /**
     * Rejects an id of 0, a null type or a null path. The parser leaves the id at 0 when the name
     * attribute is absent or is not a resource reference, so such a tag fails here.
     */
    MapContainer(MapContainerBuilder builder) throws FormatException {
        if (builder.id == 0) {
            throw new FormatException("MapContainer name is not set");
        }

        this.id = builder.id;

        if (builder.type == null) {
            throw new FormatException("MapContainer type is not set");
        }

        this.type = builder.type;

        if (builder.path == null) {
            throw new FormatException("MapContainer path is not set");
        }

        this.path = builder.path;

        // The builder's collections are assigned directly, so the built container shares them with
        // its builder.
        children = builder.children;
        objectsByType = builder.objectsByType;
    }

    @Override
    public ObjectType getKind() {
        return ObjectType.CONTAINER;
    }

    @Override
    public final ContainerType getContainerType() {
        return type;
    }

    @Override
    public final String getName() {
        // The name is whatever b() on the path yields, and a parent builder uses it as this item's
        // key.
        return path.b();
    }

    public static class MapContainerBuilder {
        private int id;
        private ContainerType type;
        private a_2 path;

        private final Map<String, MapItem> children = new HashMap<>();
        private final Multimap<ObjectType, MapItem> objectsByType = new HashListMultiMap<>();

        public MapContainer build() throws FormatException {
            return new MapContainer(this);
        }

        public final void setId(int id) {
            this.id = id;
        }

        public final void setPath(a_2 path) {
            this.path = path;
        }

        public final void setType(ContainerType type) {
            this.type = type;
        }

        /**
         * A child with an already used name replaces the earlier one in children. The replaced
         * item is removed from objectsByType under its own kind before the new one is added, so
         * adding A and then B, both named "hatch", leaves only B in both views.
         */
        public void addChild(MapItem item) {
            MapItem removed = children.put(item.getName(), item);

            if (removed != null) {
                objectsByType.removeValue(removed.getKind(), removed, 1);
            }

            objectsByType.put(item.getKind(), item);
        }
    }
}
