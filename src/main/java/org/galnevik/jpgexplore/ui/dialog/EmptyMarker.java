/*
 * Declares an empty package-private class; it has no members at all.
 */
package org.galnevik.jpgexplore.ui.dialog;

class EmptyMarker {
}
