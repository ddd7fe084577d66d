/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.galnevik.jpgexplore.args;

class PlaceholderArgs {
}
