/*
 * Declares an empty package-private class with no fields or methods.
 */
package app.upgrade.search;

class EmptyPathMarker {}
