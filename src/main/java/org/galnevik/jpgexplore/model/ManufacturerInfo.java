package org.galnevik.jpgexplore.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.Manufacture;
import app.util.FormatException;

/**
 * Makes Manufacture parcelable. writeToParcel writes id, name, code and iconUrl, and
 * ManufacturerInfoCreator reads them back in that same order. ManufacturerInfoBuilder.factory lets
 * parsers build this subclass in place of the plain Manufacture.
 */
public final class ManufacturerInfo extends Manufacture implements Parcelable {

    static final String logTag = "e";

    public static final Parcelable.Creator<ManufacturerInfo> CREATOR = new ManufacturerInfoCreator();

    private ManufacturerInfo(ManufacturerInfoBuilder builder) throws FormatException {
        super(builder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is a contract with ManufacturerInfoCreator; reordering either side
        // breaks unparceling.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(code);
        // The URL travels through Java serialization because Parcel has no dedicated URL writer.
        dest.writeSerializable(iconUrl);
    }

    public static final class ManufacturerInfoBuilder extends ManufactureBuilder {

        public static final BuilderFactory factory = new ManufacturerInfoBuilderFactory();

        @Override
        public ManufacturerInfo build() throws FormatException {
            return new ManufacturerInfo(this);
        }

    }

}
