/*
 * Represents one floor of the map: a container that also carries a level number and groups its
 * direct container children by container type. Its builder presets the type to LEVEL and extends
 * addChild so this grouping fills alongside the inherited name and kind views.
 */
package org.galnevik.jpgexplore.ui.map;

import app.util.FormatException;
import app.util.HashListMultiMap;
import app.util.Multimap;

public final class MapLevel extends MapContainer {
    /**
     * Level number
     */
    private final int number;

    private final Multimap<ContainerType, Container> containers;

    /**
     * The parent checks run first, so a missing id or path fails before the number check, and
     * negative numbers are rejected.
     */
    private MapLevel(MapLevelBuilder builder) throws FormatException {
        super(builder);

        if (builder.number < 0) {
            throw new FormatException("MapLevel with wrong level number: " + builder.number);
        }

        number = builder.number;

        containers = builder.containers;
    }

    public static final class MapLevelBuilder extends MapContainerBuilder {
        private int number;
        private final Multimap<ContainerType, Container> containers = new HashListMultiMap<>();

        /**
         * Presetting LEVEL lets the parent's type check pass, since level tags accept no type
         * attribute.
         */
        MapLevelBuilder() {
            setType(ContainerType.LEVEL);
        }

        @Override
        public MapLevel build() throws FormatException {
            return new MapLevel(this);
        }

        @Override
        public void addChild(MapItem item) {
            super.addChild(item);

            if (item.getKind() == ObjectType.CONTAINER) {
                Container container = (Container) item;

                containers.put(container.getContainerType(), container);
            }
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }
}
