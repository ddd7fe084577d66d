/*
 * Converts between ship ids and list positions in both directions.
 */
package org.galnevik.jpgexplore.ui;

public interface ShipIndexMapper {
	int resolvePosition(int shipId);

	int resolveShipId(int position);
}
