/*
 * Recognizes VIEW intents whose URI matches one of five path patterns on one host and records
 * which pattern matched. A single-ship path becomes a ship id by looking its path up in the
 * catalog, and the ship-list path has its query parameters turned into a SelectionInfo filter,
 * with unknown manufacturers and unparsable values dropped. Callers run handleIntent and then read
 * the match type, ship id or filter; the id and filter keep earlier values when a later intent
 * does not set them.
 */
package org.galnevik.jpgexplore.intent;

import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.util.Log;

import app.cache.store.ShipCollection;
import app.model.Ship;
import app.util.HashListMultiMap;
import app.util.Multimap;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.galnevik.jpgexplore.model.SelectionInfo;
import org.galnevik.jpgexplore.platform.NullableIntPair;

public final class DeepLinkHandler {

    private final static String TAG = "b";

    /**
     * Built once in the static block and shared; its codes 1 to 5 are the values matchType holds
     * besides NO_MATCH.
     */
    private final static UriMatcher uriMatcher;
    private final ShipCollection catalog;
    private int matchType = UriMatcher.NO_MATCH;
    private SelectionInfo filter;
    /**
     * Set on each single-ship match; -1 when the catalog has no ship for the path.
     */
    private int shipId = -1;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("robertsspaceindustries.com", "ship-matrix", 1);
        // Each * matches exactly one path segment, so two segments must follow ships.
        uriMatcher.addURI("robertsspaceindustries.com", "pledge/ships/*/*", 2);
        uriMatcher.addURI("robertsspaceindustries.com", "pledge/ships", 3);
        uriMatcher.addURI("robertsspaceindustries.com", "pledge/ship-upgrades", 4);
        uriMatcher.addURI("robertsspaceindustries.com", "pledge", 5);
    }

    public DeepLinkHandler(ShipCollection catalog) {
        this.catalog = catalog;
    }

    private int findShipId(Uri uri) {
        final String path = uri.getPath();
        if (path != null) {
            final Ship ship = catalog.findByPath(path);
            if (ship != null) {
                return ship.getId();
            }
        }
        return -1;
    }

    /**
     * Example: ids 1, 2 and x give {1, 2}, then {1} if manufacturer 2 is unknown; an empty set
     * becomes null.
     */
    private Set<Integer> readManufacturerIds(QueryParams params) {
        final Set<Integer> ids = params.getIntegers("manufacturer_id[]");
        if (ids != null) {
            for (Iterator<Integer> iterator = ids.iterator(); iterator.hasNext();) {
                final Integer id = iterator.next();
                if (catalog.getManufacturer(id) == null) {
                    // The iterator's remove is used because removing from the set directly during
                    // the loop would throw ConcurrentModificationException.
                    iterator.remove();
                }
            }
            return ids.isEmpty() ? null : ids;
        }
        return null;
    }

    private void parseFilters(Uri uri) {
        final QueryParams params = QueryParams.fromUri(uri);

        final SelectionInfo.SelectionInfoBuilder builder = new SelectionInfo.SelectionInfoBuilder();
        builder.setIds(readManufacturerIds(params));
        builder.setNames(params.getStrings("classification[]"));

        // Each range must appear exactly once and parse; otherwise that setter gets null.
        builder.setManufacturer(params.getRange("msrp"));
        builder.putManufacturer(3, params.getRange("mass"));
        builder.putManufacturer(0, params.getRange("length"));
        builder.putManufacturer(8, params.getRange("max_crew"));

        // One non-empty search value becomes the label; none or several give null.
        builder.setLabel(params.getSingle("search"));

        filter = builder.build();
    }

    public boolean handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final Uri uri = intent.getData();
            if (uri != null) {
                // Stored before the switch, so getMatchType also reports NO_MATCH.
                matchType = uriMatcher.match(uri);
                switch (matchType) {
                    case UriMatcher.NO_MATCH:
                        Log.d(TAG, "data: " + intent.getData());
                        return false;
                    case 1:
                        return true;
                    case 2:
                        shipId = findShipId(uri);
                        return true;
                    case 3:
                        parseFilters(uri);
                        return true;
                    case 4:
                    // Nothing beyond the match type is read for these two patterns, nor for the
                    // first.
                    case 5:
                        return true;
                }
            }
        }
        return false;
    }

    public int getMatchType() {
        return matchType;
    }

    public SelectionInfo getFilter() {
        return filter;
    }

    public int getShipId() {
        return shipId;
    }

    private static final class QueryParams {
        private final Uri uri;
        private final Multimap<String, String> params;

        private QueryParams(Uri uri) {
            this.params = new HashListMultiMap<>();
            this.uri = uri;

            // Unregistered parameters pass with the space-legal value sanitizer; pairs with an
            // empty name or value are dropped, and repeated names gather several values under one
            // key.
            final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            sanitizer.setAllowUnregisteredParamaters(true);
            sanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getSpaceLegal());
            sanitizer.parseUrl(uri.toString());
            for (UrlQuerySanitizer.ParameterValuePair pair : sanitizer.getParameterList()) {
                if (!pair.mParameter.isEmpty() && !pair.mValue.isEmpty()) {
                    params.put(pair.mParameter, pair.mValue);
                }
            }
        }

        static QueryParams fromUri(Uri uri) {
            return new QueryParams(uri);
        }

        NullableIntPair getRange(String key) {
            final List<String> values = params.get(key);
            // A repeated key counts as invalid, like a missing one; parse errors are logged and
            // give null.
            if (values != null && values.size() == 1) {
                try {
                    return NullableIntPair.parse(values.get(0));
                } catch (ParseException | NumberFormatException e) {
                    Log.w(TAG, "Invalid range parameter: " + key + " value: " + values.get(0), e);
                }
            }
            return null;
        }

        String getSingle(String key) {
            final List<String> values = params.get(key);
            if (values != null && values.size() == 1) {
                final String value = values.get(0);
                return value.isEmpty() ? null : value;
            }

            return null;
        }

        Set<Integer> getIntegers(String key) {
            final List<String> values = params.get(key);
            // Bad values are logged and skipped: "4" and "a" give {4}, and all bad gives null.
            if (values != null && !values.isEmpty()) {
                final Set<Integer> integers = new HashSet<>(values.size());
                for (String str : values) {
                    try {
                        integers.add(Integer.parseInt(str));
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Invalid integer parameter: " + key + " value: " + str);
                    }
                }
                return integers.isEmpty() ? null : integers;
            }

            return null;
        }

        Set<String> getStrings(String key) {
            final List<String> values = params.get(key);
            if (values != null && !values.isEmpty()) {
                // Duplicates collapse into one set entry; values are not checked.
                return new HashSet<>(values);
            }

            return null;
        }
    }
}
