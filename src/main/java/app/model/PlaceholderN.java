/*
 * Declares an empty package-private class, visible only within app.model, without members.
 */
package app.model;

class PlaceholderN {
}
