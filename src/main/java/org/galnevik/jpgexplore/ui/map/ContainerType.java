/*
 * Lists the room and area kinds a map container may be, each paired with the exact label the map
 * XML uses for it.
 */
package org.galnevik.jpgexplore.ui.map;

import app.util.FormatException;

public enum ContainerType {
    LEVEL("level"), CORRIDOR("corridor"), BRIDGE("bridge"),
    KITCHEN("kitchen"), SLEEPING_QUARTERS("sleeping-quarters"), CAPTAIN_QUARTERS("captain-quarters"),
    ESCAPE_PODS("escape-pods"), TOILET("toilet");

    private final String label;

    ContainerType(String label) {
        this.label = label;
    }

    /**
     * Scans every value and compares labels exactly and case-sensitively, so "Kitchen" or any
     * other unlisted label throws FormatException.
     */
    public static ContainerType fromLabel(String label) throws FormatException {
        for (ContainerType type : values()) {
            if (label.equals(type.label)) {
                return type;
            }
        }

        throw new FormatException("Unknown container type: " + label);
    }
}
