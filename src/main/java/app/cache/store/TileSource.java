package app.cache.store;

import app.cache.index.NameIndex;

import java.net.URL;
import java.util.List;

/**
 * Image URLs, loaner ids and special prices per model id, set up from NameIndex instances.
 */
public interface TileSource {
	URL getImageUrl(int urlType, int modelId);

	List<Integer> getLoanerIds(int modelId);

	void initSpecialPrices(NameIndex index);

	Double getSpecialPrice(int modelId);

	void initModelNames(NameIndex index);

	void initLoanerMatrix(NameIndex index);
}
