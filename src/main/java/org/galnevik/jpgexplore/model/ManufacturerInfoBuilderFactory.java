package org.galnevik.jpgexplore.model;

import app.model.Manufacture;

/**
 * Gives parsers a new ManufacturerInfoBuilder on each call, so they produce parcelable
 * ManufacturerInfo objects.
 */
final class ManufacturerInfoBuilderFactory implements Manufacture.ManufactureBuilder.BuilderFactory {

    @Override
    public ManufacturerInfo.ManufacturerInfoBuilder create() {
        return new ManufacturerInfo.ManufacturerInfoBuilder();
    }

}
