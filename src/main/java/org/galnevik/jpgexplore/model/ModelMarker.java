package org.galnevik.jpgexplore.model;

/**
 * Empty package-private class with no members or behavior.
 */
class ModelMarker {

}
