/*
 * Declares an empty package-private class with no members at all.
 */
package org.galnevik.jpgexplore.filter;

class HangarParams {
}
