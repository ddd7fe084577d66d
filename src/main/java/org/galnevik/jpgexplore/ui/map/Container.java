/*
 * A map item that also reports which container type it is.
 */
package org.galnevik.jpgexplore.ui.map;

public interface Container extends MapItem {
    ContainerType getContainerType();
}
