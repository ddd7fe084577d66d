/*
 * Declares a package-private class in the model I/O package with no members.
 */
package org.galnevik.jpgexplore.model.io;

class ModelSaveBase {
}
