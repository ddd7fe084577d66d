package app.cache.store;

import app.cache.index.NameIndex;

import java.net.URL;
import java.util.List;

/**
 * Tile URLs and scales per level, backed by NameIndex instances.
 */
public interface TileSource {
	URL getImageUrl(int urlType, int modelId);

	List<Integer> getLoanerIds(int modelId);

	void initSpecialPrices(NameIndex index);

	Double getSpecialPrice(int modelId);

	void initModelNames(NameIndex index);

	void initLoanerMatrix(NameIndex index);
}
