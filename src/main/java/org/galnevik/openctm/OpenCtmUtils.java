/*
 * Package-private class with no members and no behavior.
 */
package org.galnevik.openctm;

class OpenCtmUtils {
}
