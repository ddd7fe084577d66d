/*
 * An immutable snapshot of a ship for an offer: its id, display name and manufacturer icon URL,
 * plus a price supplied by the caller rather than read from the ship.
 */
package org.galnevik.jpgexplore.table.model;

import app.model.Ship;

import java.net.URL;

public final class ShipOffer {
  public final int id;
  public final String name;
  public final URL iconUrl;
  public final double price;

  public ShipOffer(Ship ship, double price) {
    this.id = ship.getId();
    this.name = ship.getDisplayName();
    this.iconUrl = ship.getManufacturer().getIconUrl();
    this.price = price;
  }
}
