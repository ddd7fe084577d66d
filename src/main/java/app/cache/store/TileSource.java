package app.cache.store;

import app.cache.index.NameIndex;

import java.net.URL;
import java.util.List;

/**
 * Tile URLs and scales per level, backed by NameIndex instances.
 */
public interface TileSource {
	URL getTileUrl(int level, int index);

	List<Integer> getTileIndexes(int level);

	void setIndex(NameIndex index);

	Double getScale(int level);

	void removeIndex(NameIndex index);

	void addIndex(NameIndex index);
}
