/*
 * Two plain constants, with no fields or methods of their own.
 */
package app.model;

public enum ShipRole {
	SHIP, CCU
}
