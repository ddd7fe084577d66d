/*
 * Navigation arguments that carry one country value in the inherited bundle under the key
 * "country". Instances come either from a saved bundle through fromBundle or from a Builder whose
 * country is written into the bundle at build time. Two entries match only when the parent check
 * passes, the other entry is also a CountryFilter and the stored countries are equal, with two
 * null countries counting as equal.
 */
package org.galnevik.jpgexplore.filter;

import android.os.Bundle;

import app.util.CompareUtil;

import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.NavEntry;

public final class CountryFilter extends FragmentArgs {
    private CountryFilter(Bundle bundle) {
        super(bundle);
    }

    private CountryFilter(CountryFilter.Builder builder) {
        this.bundle.putString("country", builder.country);
    }

    public static CountryFilter fromBundle(Bundle bundle) {
        // A null bundle yields null rather than an empty filter, so callers must check the result.
        return bundle != null ? new CountryFilter(bundle) : null;
    }

    @Override
    public boolean matches(NavEntry params) {
        if (super.matches(params) && params instanceof CountryFilter) {
            CountryFilter countryFilter = (CountryFilter)params;
            return CompareUtil.equalsNullSafe(this.getCountry(), countryFilter.getCountry());
        } else {
            return false;
        }
    }

    public String getCountry() {
        return this.bundle.getString("country");
    }

    public static final class Builder implements NavEntry.Tag {
        private String country;

        public Builder() {
        }

        public NavEntry build() {
            return new CountryFilter(this);
        }

        public void setCountry(String country) {
            this.country = country;
        }

    }
}
