/*
 * Represents a leaf map item with an id, a kind and a path, created when its object tag closes;
 * its name comes from the path.
 */
package org.galnevik.jpgexplore.ui.map;

import b.b.a_2;

/**
 * < object path="" name="" type="" / >
 */
public class MapObject implements MapItem {
    private final int id;

    private final ObjectType kind;
    private final a_2 path;

    private MapObject(MapObjectBuilder builder) {
        id = builder.id;
        kind = builder.kind;
        path = builder.path;
    }

    @Override
    public ObjectType getKind() {
        return kind;
    }

    @Override
    public String getName() {
        // Without a path the name is the empty string, so pathless objects in one parent all share
        // the key "" and each replaces the one before it.
        return path == null ? "" : path.b();
    }

    public static final class MapObjectBuilder {
        private int id;
        private ObjectType kind;
        private a_2 path;

        public MapObject build() {
            return new MapObject(this);
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPath(a_2 path) {
            this.path = path;
        }

        public void setKind(ObjectType kind) {
            this.kind = kind;
        }
    }
}
