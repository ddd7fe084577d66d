/*
 * An immutable id, safe name and icon URL, copied from a Manufacture at construction; later
 * changes to that object do not show up here.
 */
package org.galnevik.jpgexplore.table.model;

import app.model.Manufacture;

import java.net.URL;

public final class ShipSummary {
  public final int id;
  public final String name;
  public final URL iconUrl;

  public ShipSummary(Manufacture manufacture) {
    this.id = manufacture.getId();
    this.name = manufacture.getSafeName();
    this.iconUrl = manufacture.getIconUrl();
  }
}
