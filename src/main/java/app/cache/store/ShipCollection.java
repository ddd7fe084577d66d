/*
 * Catalog of ships and manufacturers with lookups by id and path, prices through
 * IndexPriceProvider and PriceProvider, a name index, a tile source and its own startLoad and
 * isLoaded. FileHangarStore and StreamHangarCache pass it to the ImportIndex factories.
 * ShipCallback hears of ships added or updated.
 */
package app.cache.store;

import app.cache.index.NameIndex;
import app.model.IndexPriceProvider;
import app.model.LoadPolicy;
import app.model.Manufacture;
import app.model.PriceProvider;
import app.model.Ship;
import app.util.PairList;

import java.util.Collection;

public interface ShipCollection extends IndexPriceProvider, PriceProvider {
	Ship findByPath(String name);

	Double priceDifference(int fromId, int toId);

	Collection<Ship> getShipsByIds(Collection<Integer> ids);

	void setCallback(ShipCollection.ShipCallback callback);

	@Override
	Double getPriceAt(int id);

	Ship getShip(int id);

	Manufacture getManufacturer(int id);

	NameIndex getIndex();

	boolean isLoaded();

	boolean startLoad();

	PairList<Ship> getShips();

	PairList<Manufacture> getManufacturers();

	TileSource getTileSource();

	public static interface ShipCallback {
		void onShipAdded(LoadPolicy p);

		void onShipUpdated(LoadPolicy p, int idx);
	}
}
