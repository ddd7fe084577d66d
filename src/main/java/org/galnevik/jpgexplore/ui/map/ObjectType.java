/*
 * Kinds of map item, with the labels that object tags may use in their type attribute; containers
 * report CONTAINER themselves.
 */
package org.galnevik.jpgexplore.ui.map;

import app.util.FormatException;

public enum ObjectType {
    CONTAINER("container"), LEVEL("level");

    private final String label;

    ObjectType(String label) {
        this.label = label;
    }

    /**
     * Matches labels exactly and case-sensitively, and any other label throws FormatException.
     */
    public static ObjectType fromLabel(String label) throws FormatException {
        for (ObjectType type : values()) {
            if (label.equals(type.label)) {
                return type;
            }
        }

        throw new FormatException("Unknown object type: " + label);
    }
}
