package org.galnevik.jpgexplore.model;

import app.model.Ship;

/**
 * Hands ship parsers a new ShipInfoBuilder on each call, so they produce parcelable ShipInfo
 * objects.
 */
final class ShipInfoBuilderFactory implements Ship.ShipBuilder.ShipBuilderFactory {

    @Override
    public ShipInfo.ShipInfoBuilder newBuilder() {
        return new ShipInfo.ShipInfoBuilder();
    }

}
