/*
 * An immutable id and display-name pair copied from a Ship; ShipSpecTableAdapter uses it as the
 * row model and reads the id back.
 */
package org.galnevik.jpgexplore.table.model;

import app.model.Ship;

public final class ShipRef {
  public final int id;
  public final String name;

  public ShipRef(Ship ship) {
    this.id = ship.getId();
    this.name = ship.getDisplayName();
  }
}
