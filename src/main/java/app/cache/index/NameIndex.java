/*
 * Builds two lookups over ships: a case-insensitive map from full name to ship, and a multimap
 * from each lowercase word of a name to the ships containing it. After indexing, fixed alias pairs
 * copy one word's ships into another word's list, so a search for either word finds them.
 * findByWord lowercases its query before the lookup.
 */
package app.cache.index;

import app.model.Ship;
import app.util.HashListMultiMap;
import app.util.Multimap;
import app.util.Pair;
import app.util.PairList;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Name index
 */
public final class NameIndex {

    private final Map<String, Ship> byName;
    private final Multimap<String, Ship> wordIndex;

    public NameIndex() {
        // Names differing only in case share a key, so a later ship with such a name replaces the
        // earlier one.
        this.byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.wordIndex = new HashListMultiMap<>();
    }

    /**
     * Builds name and word indexes and adds word aliases
     *
     * @param data list of ships
     */
    public NameIndex(final PairList<Ship> data) {
        this.byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.wordIndex = new HashListMultiMap<>(data.size() * 2);
        this.indexAll(data);
        this.addAlias("explorer", "exploration");
        this.addAlias("kore", "mini");
        this.addAlias("kore", "hauler");
        this.addAlias("sen", "researcher");
        this.addAlias("mako", "news");
        this.addAlias("mako", "van");
        this.addAlias("tana", "skirmisher");
    }

    private void indexAll(final PairList<Ship> data) {
        for (final Pair<Integer, Ship> entry : data) {
            final Ship ship = entry.second;
            // index all available names
            this.byName.put(ship.getName(), ship);
            // index all available words in names
            final String lower = ship.getName().toLowerCase();
            // Example: "Alpha Beta-Gamma" gives "alpha", "beta" and "gamma". A name with leading
            // whitespace also yields an empty word, which findByWord never looks up.
            final String[] split = lower.split("\\s+|-");
            for (final String word : split) {
                this.wordIndex.put(word, ship);
            }
        }
    }

    /**
     * Nothing happens when the source word is not indexed. A ship already listed under the target
     * word is added again, so it can appear twice there.
     */
    private void addAlias(final String source, final String target) {
        final List<Ship> sourceValue = this.wordIndex.get(source);
        if (sourceValue != null) {
            final List<Ship> targetValue = this.wordIndex.get(target);
            if (targetValue != null) {
                targetValue.addAll(sourceValue);
            } else {
                this.wordIndex.putAll(target, sourceValue);
            }
        }
    }

    public Ship getByName(final String name) {
        return this.byName.get(name);
    }

    public int idOf(final String name) {
        final Ship ship = this.byName.get(name);
        // A name that is not indexed gives -1.
        return ship != null ? ship.getId() : -1;
    }

    /**
     * Find ship by word. The word is lower cased before search.
     *
     * @param word single search word
     * @return list of matching ships
     */
    public List<Ship> findByWord(final String word) {
        // An empty word returns null without a lookup, and a null word throws
        // NullPointerException.
        if (!word.isEmpty()) {
            final String baseWord = word.toLowerCase();
            final List<Ship> list = this.wordIndex.get(baseWord);
            if (list != null) {
                return Collections.unmodifiableList(list);
            }
        }
        return null;
    }
}
