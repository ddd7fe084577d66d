/*
 * Empty package-private class with no members, state or behavior.
 */
package org.galnevik.jpgexplore.data.loader;

class BitmapLoaderMarker {
}
