package org.galnevik.jpgexplore.data;

import app.constants.MsrpXmlParser;

import org.galnevik.jpgexplore.platform.MutableSparseMap;

/**
 * Supplies MsrpXmlParser with new MsrpData objects, each backed by a MutableSparseMap presized to
 * the requested capacity.
 */
class SelectionFactory implements MsrpXmlParser.MsrpData.MsrpDataFactory {

    final BitmapLoaderImpl.LoaderFactory owner;

    SelectionFactory(BitmapLoaderImpl.LoaderFactory owner) {
        this.owner = owner;
    }

    @Override
    public MsrpXmlParser.MsrpData create(int capacity) {
        return new MsrpXmlParser.MsrpData(new MutableSparseMap<>(capacity));
    }

}
