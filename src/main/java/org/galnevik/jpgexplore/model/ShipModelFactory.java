/*
 * Gives ShipStock code a new ShipModelBuilder on each call, or a new ShipModelReader bound to the
 * given logger.
 */
package org.galnevik.jpgexplore.model;

import app.model.ShipStock;
import app.util.Logger;

final class ShipModelFactory implements ShipStock.ShipStockFactory {

    @Override
    public ShipStock.ShipStockBuilder createBuilder() {
        return new ShipModel.ShipModelBuilder();
    }

    @Override
    public ShipStock.ShipStockLoader createLoader(Logger logger) {
        return new ShipModel.ShipModelReader(logger);
    }

}
