/*
 * Keeps map levels in the order their builders add them, and the built data keeps the builder's
 * own list.
 */
package org.galnevik.jpgexplore.ui.map;

import java.util.ArrayList;
import java.util.List;

public final class MapData {
    private final List<MapLevel> levels;

    private MapData(MapDataBuilder builder) {
        this.levels = builder.levels;
    }

    public final int getLevelCount() {
        return levels.size();
    }

    public static final class MapDataBuilder {
        private final List<MapLevel> levels = new ArrayList<>();

        public MapData build() {
            return new MapData(this);
        }

        public final void addLevel(MapLevel level) {
            levels.add(level);
        }

        /**
         * Lets the parser number a new level by how many levels have been added so far, starting
         * at 0.
         */
        public final int getLevelCount() {
            return levels.size();
        }
    }
}
