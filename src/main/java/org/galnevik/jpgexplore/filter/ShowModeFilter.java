/*
 * Navigation arguments that store a set of search options in a nested bundle, plus a show mode
 * kept as the name of a Direction constant. The constructor that takes a Builder writes the
 * builder's options through a BundleWrapper and records the show mode. applySettings later loads
 * those stored options on top of a given base. matches compares the show modes, then the results
 * of applying each filter's stored options to the same app-wide configuration.
 */
package org.galnevik.jpgexplore.filter;

import android.os.Bundle;
import android.util.Log;

import app.search.ranking.Direction;
import app.search.ranking.SearchOptions;
import app.util.CompareUtil;
import app.util.FormatException;

import org.galnevik.jpgexplore.AppConstants;
import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.NavEntry;
import org.galnevik.jpgexplore.platform.BundleWrapper;

public class ShowModeFilter extends FragmentArgs {
    private static final String TAG = ShowModeFilter.class.getSimpleName();

    ShowModeFilter(Bundle bundle) {
        super(bundle);
    }

    ShowModeFilter(Builder builder) {
        BundleWrapper wrapper = new BundleWrapper();
        builder.settings.writeTo(wrapper);
        this.bundle.putBundle("searchSettings", wrapper.getBundle());
        // The builder's own show mode is used when set, otherwise the options' path algorithm;
        // whichever is chosen must be non-null because name() is called on it.
        this.bundle.putString("showMode", (builder.showMode != null ? builder.showMode : builder.settings.pathAlgorithm).name());
    }

    public SearchOptions applySettings(SearchOptions settings) {
        try {
            Bundle searchSettings = this.bundle.getBundle("searchSettings");
            if (searchSettings != null) {
                // The stored values are loaded into a builder that starts from the given options,
                // so the result combines the base with what was saved.
                SearchOptions.Builder builder = new SearchOptions.Builder(settings);
                builder.loadFrom(new BundleWrapper(searchSettings));
                settings = builder.build();
            }
        } catch (FormatException e) {
            Log.e(TAG, "Invalid search settings: ", e);
        }

        return settings;
    }

    public void setShowMode(Direction showMode) {
        this.bundle.putString("showMode", showMode.name());
    }

    @Override
    public boolean matches(NavEntry params) {
        boolean result = false;
        if (super.matches(params) && params instanceof ShowModeFilter) {
            ShowModeFilter filter = (ShowModeFilter) params;
            result = this.getShowMode() == filter.getShowMode();
            // Both sides are expanded against the same configuration before comparing, so filters
            // are judged by their effective options rather than by raw bundle contents.
            result = result && CompareUtil.equalsNullSafe(this.applySettings(AppConstants.CONFIG_INSTANCE), filter.applySettings(AppConstants.CONFIG_INSTANCE));
        }

        return result;
    }

    public Direction getShowMode() {
        // A missing key and an unrecognized name both lead to ORDINAL, and an unrecognized name is
        // also logged.
        if (this.bundle.containsKey("showMode")) {
            String showModeName = this.bundle.getString("showMode", Direction.ORDINAL.name());

            try {
                return CompareUtil.enumValueOrThrow(Direction.class, showModeName);
            } catch (FormatException e) {
                Log.e(TAG, "Invalid show mode found: " + showModeName);
            }
        }

        return Direction.ORDINAL;
    }

    public abstract static class Builder implements NavEntry.Tag {
        private final SearchOptions settings;
        private Direction showMode;

        public Builder(SearchOptions params) {
            this.settings = params;
        }

        public SearchOptions getSettings() {
            return this.settings;
        }
    }
}
