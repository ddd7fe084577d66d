/*
 * A ShipStock whose builder backs its three maps with MutableSparseMaps and whose reader loads
 * ships through ShipInfoReader. The static factory is how ShipStock code gets these builders and
 * readers.
 */
package org.galnevik.jpgexplore.model;

import app.model.ShipStock;
import app.util.Logger;

import org.galnevik.jpgexplore.platform.MutableSparseMap;

public final class ShipModel extends ShipStock {

    public static final ShipStockFactory factory = new ShipModelFactory();

    protected ShipModel() {
        // The parent is given null here; the data comes in through the builder and reader types
        // instead.
        super(null);
    }

    public static final class ShipModelReader extends ShipStockLoader {

        ShipModelReader(Logger logger) {
            // The reader is paired with the same static factory, so stocks it loads are built with
            // ShipModelBuilder.
            super(new ShipInfo.ShipInfoReader(logger), ShipModel.factory);
        }

    }

    public static final class ShipModelBuilder extends ShipStockBuilder {

        public ShipModelBuilder() {
            // The parent receives three fresh, default-sized maps on each construction, so
            // builders never share storage.
            super(new MutableSparseMap<>(),
                    new MutableSparseMap<>(), new MutableSparseMap<>());
        }

    }

}
