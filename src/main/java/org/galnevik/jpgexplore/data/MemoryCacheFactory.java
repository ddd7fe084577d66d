/*
 * Supplies ShipInfoParser with new ShipData objects that hold two MutableSparseMaps: the first is
 * presized to the requested capacity and the second uses the default size.
 */
package org.galnevik.jpgexplore.data;

import app.constants.ShipInfoParser;

import org.galnevik.jpgexplore.platform.MutableSparseMap;

class MemoryCacheFactory implements ShipInfoParser.ShipData.ShipDataFactory {

    final BitmapLoaderImpl.DecoderFactory owner;

    MemoryCacheFactory(BitmapLoaderImpl.DecoderFactory owner) {
        this.owner = owner;
    }

    @Override
    public ShipInfoParser.ShipData create(int capacity) {
        return new ShipInfoParser.ShipData(new MutableSparseMap<>(capacity),
                new MutableSparseMap<>());
    }

}
