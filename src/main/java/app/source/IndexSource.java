/*
 * Adapts an ImportIndex, fetched from the holder on every call, to the Source lookups that
 * SourceQuery uses. Its kind flags enable lookup by name, by id set and by version set. It leaves
 * the per-kind collection lookup unsupported.
 */
package app.source;

import app.cache.index.ImportIndex;
import app.model.TradeItem;

import java.util.Collection;

public final class IndexSource implements Source<TradeItem> {
    private final IndexHolder holder;

    public IndexSource(final IndexHolder holder) {
        this.holder = holder;
    }

    @Override
    public int getKindCount() {
        // lookup flags: by name (1), by id set (4), by version set (8)
        return 13;
    }

    @Override
    public Collection<TradeItem> getByKind(final int id) {
        // Null here is harmless for SourceQuery, because 13 leaves bit 2 clear and that branch is
        // never taken.
        return null;
    }

    @Override
    public Collection<TradeItem> findByName(final String name) {
        return this.holder.getIndex().itemsFor(name);
    }

    @Override
    public void fillByKind(final int id, final Collection<TradeItem> target) {
        this.holder.getIndex().addGroupTo(id, target);
    }

    @Override
    public Collection<TradeItem> getAll() {
        return this.holder.getIndex().allItems();
    }

    @Override
    public void fillByCategory(final int version, final Collection<TradeItem> target) {
        this.holder.getIndex().addAllIn(version, target);
    }

    public interface IndexHolder {
        ImportIndex getIndex();
    }
}
