/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.galnevik.jpgexplore.filter;

class EmptyFilter {
}
