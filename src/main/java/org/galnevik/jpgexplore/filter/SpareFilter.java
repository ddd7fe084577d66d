/*
 * Declares an empty package-private class with no members.
 */
package org.galnevik.jpgexplore.filter;

class SpareFilter {
}
