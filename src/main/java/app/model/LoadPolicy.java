/*
 * Three plain constants, with no fields or methods of their own.
 */
package app.model;

public enum LoadPolicy {
	NETWORK, CACHE, FINAL
}
