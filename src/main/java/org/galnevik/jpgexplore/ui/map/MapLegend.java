/*
 * Package-private class that declares no members.
 */
package org.galnevik.jpgexplore.ui.map;

class MapLegend {
}
