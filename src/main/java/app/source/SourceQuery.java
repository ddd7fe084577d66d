/*
 * Narrows the candidates with at most one source lookup, then applies the full filter and sort.
 * collect reads filter types and the source's kind-count flags to pick that lookup, and falls back
 * to getAll. query then filters and sorts, or only sorts when there are no filters.
 */
package app.source;

import app.collect.order.Ordering;
import app.data.filter.CompositeFilter;
import app.data.filter.Filter;
import app.data.filter.rules.InnerFilter;
import app.data.filter.rules.NameFilter;
import app.data.filter.rules.PrimaryIdSetFilter;
import app.data.filter.rules.TypeFilter;
import app.data.filter.rules.VersionSetFilter;
import app.model.ShipRole;
import app.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SourceQuery<T> {

    private final Source<T> source;

    public SourceQuery(final Source<T> source) {
        this.source = source;
    }

    private Filter unwrap(final Filter<T> filter) {
        // Only one level is unwrapped, and a wrapper whose inner filter is null is kept as it is.
        if (filter instanceof InnerFilter) {
            final Filter inner = ((InnerFilter) filter).getInner();
            if (inner != null) {
                return inner;
            }
        }
        return filter;
    }

    private Collection<T> collect(final CompositeFilter<T> filters) {
        if (filters == null || filters.isEmpty()) {
            return this.source.getAll();
        }

        final int kindCount = this.source.getKindCount();
        if (kindCount == 0) {
            return this.source.getAll();
        }
        // input data collections for post filtering
        PrimaryIdSetFilter idFilter = null;
        VersionSetFilter versionSet = null;
        ShipRole type = null;
        // collect data to minimize overfiltering
        for (final Filter<T> filter : filters.getFilters()) {
            final Filter rule = this.unwrap(filter);
            // A name filter ends the scan at once when bit 1 is set. Otherwise, a later id or
            // version filter replaces an earlier one of the same kind.
            if (((kindCount & 1) != 0) && (rule instanceof NameFilter)) {
                return this.source.findByName(((NameFilter) rule).getName());
            } else if (rule instanceof PrimaryIdSetFilter) {
                idFilter = (PrimaryIdSetFilter) rule;
            } else if (rule instanceof VersionSetFilter) {
                versionSet = (VersionSetFilter) rule;
            } else if (rule instanceof TypeFilter) {
                type = ((TypeFilter) rule).getType();
            }
        }
        // return list of collected items
        if (((kindCount & 4) != 0) && (idFilter != null)
                && (type == ShipRole.CCU)) {
            final ArrayList<T> result = new ArrayList<>();
            for (final int id : idFilter.getIds()) {
                this.source.fillByKind(id, result);
            }
            return result;
        } else if (((kindCount & 2) != 0) && (idFilter != null)
                && (type == ShipRole.SHIP)) {
            final ArrayList<T> items = new ArrayList<>();
            for (final int idx : idFilter.getIds()) {
                final Collection<T> collected = this.source.getByKind(idx);
                // A null result for an id is skipped rather than added.
                if (collected != null) {
                    items.addAll(collected);
                }
            }
            return items;
        } else if (((kindCount & 8) != 0) && (versionSet != null)
                && (type == ShipRole.CCU)) {
            final ArrayList<T> result = new ArrayList<>();
            for (final int version : versionSet.getIds()) {
                this.source.fillByCategory(version, result);
            }
            return result;
        } else {
            return this.source.getAll();
        }
    }

    public List<T> query(final CompositeFilter<T> filters, final Ordering<T> sorter) {
        final Collection<T> wrappers = this.collect(filters);
        // No candidates give null, not an empty list.
        if (wrappers == null || wrappers.isEmpty()) {
            return null;
        }
        // All filters run again here, because collect narrowed the candidates by one criterion at
        // most.
        return ((filters != null) && !filters.isEmpty()) ?
               CollectionUtil.filterSortedCollection(wrappers, filters, sorter) :
               CollectionUtil.sortedCopy(wrappers, sorter);
    }
}
