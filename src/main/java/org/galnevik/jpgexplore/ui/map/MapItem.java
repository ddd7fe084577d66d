/*
 * Common view of every map item: a kind and a name that parents use as its key.
 */
package org.galnevik.jpgexplore.ui.map;

public interface MapItem {
    ObjectType getKind();

    String getName();
}
