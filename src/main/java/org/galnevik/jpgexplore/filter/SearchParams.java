/*
 * Navigation arguments for a search: on top of the ShowModeFilter state they carry a serialized
 * UpgradePath and an optional Direction. The Builder writes both into the bundle. Getters decode
 * them on each call, so a restored entry from fromBundle reads the same values back. matches adds
 * direction and path equality to the base check.
 */
package org.galnevik.jpgexplore.filter;

import android.os.Bundle;

import app.model.Direction;
import app.model.UpgradePath;
import app.search.ranking.SearchOptions;
import app.util.CompareUtil;
import app.util.FormatException;

import org.galnevik.jpgexplore.platform.BundleWrapper;
import org.galnevik.jpgexplore.navigation2.NavEntry;

public final class SearchParams extends ShowModeFilter {

    public final static class Builder extends ShowModeFilter.Builder {

        /**
         * Required: the SearchParams constructor calls writeTo on it, so it must be non-null
         * before build.
         */
        private final UpgradePath upgradePath;

        private Direction searchDirection;

        public Builder(SearchOptions options, UpgradePath upgradePath) {
            super(options);
            this.upgradePath = upgradePath;
        }

        public SearchParams build() {
            return new SearchParams(this);
        }

        public void setSearchDirection(Direction searchDirection) {
            this.searchDirection = searchDirection;
        }
    }

    private SearchParams(Builder builder) {
        super(builder);

        final BundleWrapper buffer = new BundleWrapper();
        builder.upgradePath.writeTo(buffer, BundleWrapper.FACTORY);

        bundle.putBundle("searchUpgradePath", buffer.getBundle());

        // A null direction writes no key, so getSearchDirection later returns null and
        // getDirectionOrDefault falls back to its argument.
        if (builder.searchDirection != null) {
            bundle.putString("searchDirection", builder.searchDirection.name());
        }
    }

    private SearchParams(Bundle bundle) {
        super(bundle);
    }

    public static SearchParams fromBundle(Bundle bundle) {
        return bundle != null ? new SearchParams(bundle) : null;
    }

    public Direction getDirectionOrDefault(Direction defaultValue) {
        final Direction stored = getSearchDirection();
        return stored != null ? stored : defaultValue;
    }

    @Override
    public boolean matches(NavEntry other) {
        return super.matches(other)
                && other instanceof SearchParams
                && CompareUtil.equalsNullSafe(getSearchDirection(), ((SearchParams) other).getSearchDirection())
                && CompareUtil.equalsNullSafe(getSearchUpgradePath(), ((SearchParams) other).getSearchUpgradePath());
    }

    /**
     * The direction is stored by constant name. A FormatException from the lookup is swallowed and
     * yields null, the same as an unset direction.
     */
    public Direction getSearchDirection() {
        try {
            final String direction = bundle.getString("searchDirection", null);
            return CompareUtil.enumValueOrThrow(Direction.class, direction);
        } catch (FormatException ignored) {
            // Not valid value
        }

        return null;
    }

    /**
     * A new UpgradePath is deserialized on every call. If the nested bundle is absent, the result
     * is null.
     */
    public UpgradePath getSearchUpgradePath() {
        final Bundle buffer = bundle.getBundle("searchUpgradePath");
        return buffer != null ? new UpgradePath.UpgradePathLoader(null).readFrom(new BundleWrapper(buffer)) : null;
    }
}
