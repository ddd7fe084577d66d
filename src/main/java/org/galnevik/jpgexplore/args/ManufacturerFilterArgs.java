/*
 * Packs a manufacturer id and a sort-by-price flag into a navigation Bundle and reads them back.
 * ManufacturerArgsBuilder collects the two values, which can be copied from an earlier instance or
 * bundle. Its build() passes them to the private constructor, which rejects an unset id. matches()
 * treats two entries as the same only when both values agree.
 */
package org.galnevik.jpgexplore.args;

import android.os.Bundle;

import app.util.FormatException;

import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.NavEntry;

public final class ManufacturerFilterArgs extends FragmentArgs {

    public ManufacturerFilterArgs(Bundle bundle) {
        super(bundle);
    }

    private ManufacturerFilterArgs(ManufacturerArgsBuilder b) throws FormatException {
        // -1 is the builder's unset value, so building without calling setManufacturerId, or from
        // a null bundle, throws FormatException.
        if (b.manufacturerId == -1)
            throw new FormatException("fragment argument with invalid manufacturer id");

        bundle.putInt("manufacturerId", b.manufacturerId);
        bundle.putBoolean("sortByPrice", b.sortByPrice);
    }

    public static ManufacturerFilterArgs fromBundle(Bundle bundle) {
        return bundle != null ? new ManufacturerFilterArgs(bundle) : null;
    }

    @Override
    public boolean matches(NavEntry entry) {
        boolean same = super.matches(entry);

        // An entry of any other class never matches, even when the base comparison succeeds.
        if (same && entry instanceof ManufacturerFilterArgs) {
            ManufacturerFilterArgs mfa = (ManufacturerFilterArgs) entry;
            same = getManufacturerId() == mfa.getManufacturerId() && getSortByPrice() == mfa.getSortByPrice();
        } else {
            same = false;
        }

        return same;
    }

    public int getManufacturerId() {
        return bundle.getInt("manufacturerId", -1);
    }

    public boolean getSortByPrice() {
        return bundle.getBoolean("sortByPrice", false);
    }

    public static final class ManufacturerArgsBuilder implements NavEntry.Tag {
        private int manufacturerId = -1;
        private boolean sortByPrice;

        public ManufacturerArgsBuilder() {
        }

        /**
         * Creates a builder initialized by the values of another ManufacturerFilterArgs instance.
         * @param mfa A ManufacturerFilterArgs instance or null.
         */
        public ManufacturerArgsBuilder(ManufacturerFilterArgs mfa) {
            // With null the builder keeps id -1 and sortByPrice false, so build() throws until
            // setManufacturerId is called.
            if (mfa != null) {
                manufacturerId = mfa.getManufacturerId();
                sortByPrice = mfa.getSortByPrice();
            }
        }

        public static ManufacturerArgsBuilder fromBundle(Bundle bundle) {
            // A null bundle gives an empty builder rather than null, because fromBundle returns
            // null and the copy constructor accepts it.
            return new ManufacturerArgsBuilder(ManufacturerFilterArgs.fromBundle(bundle));
        }

        @Override
        public ManufacturerFilterArgs build() throws FormatException {
            return new ManufacturerFilterArgs(this);
        }

        public final void setManufacturerId(int manufacturerId) {
            this.manufacturerId = manufacturerId;
        }

        public void setSortByPrice(boolean sortByPrice) {
            this.sortByPrice = sortByPrice;
        }
    }
}
