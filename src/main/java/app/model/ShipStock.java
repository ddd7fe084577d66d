package app.model;

import app.storage.bundle.Bundle2;
import app.storage.bundle.BundleUtils;
import app.util.EditableList;
import app.util.Logger;
import app.util.Pair;
import app.util.PairList;

/**
 * Immutable class representing a stock of ships.
 */
public class ShipStock implements NodeSerializable {
	/**
	 * Individual ships.
	 */
	private final PairList<Ship> ships;
	/**
	 * Prices of ships.
	 */
	private final PairList<Double> prices;
	/**
	 * Manufacturers of ships.
	 */
	private final PairList<Manufacture> manufacturers;

	// region constructor and initialization
	/**
	 * Create new instance of {@link ShipStock} that wraps ship, price and manufacturer lists of given builder.
	 *
	 * @param builder builder to be used for creating instance of this ships stock
	 */
	protected ShipStock(ShipStockBuilder builder) {
		// The builder's lists are taken by reference, so addShip, addPrice and addManufacturer on
		// the builder after build() change this stock.
		this.ships = builder.ships;
		this.prices = builder.prices;
		this.manufacturers = builder.manufacturers;
	}
	// endregion

	// region load/store
	@Override
	public void writeTo(Bundle2 bundle2, Bundle2.BundleFactory bundleFactory) {
		int shipsCount = ships.size();
		// The count goes first so that ShipStockLoader knows how many "ship_" keys to read. On
		// load it is capped at 10000.
		bundle2.putInt("shipCount", shipsCount);
		// store all ships
		int index = 0;
		for (Pair<Integer, Ship> ship : ships) {
			// Keys use the iteration position, not the ship id. The id is restored from the stored
			// ship itself.
			BundleUtils.putObject(bundle2, bundleFactory, "ship_" + index, ship.second);
			++index;
		}

		// store ship-mapped prices
		int pricesCount = prices.size();
		// Manufacturers are not written. ShipStockLoader rebuilds them from each loaded ship's
		// manufacturer.
		bundle2.putInt("shipPrices", pricesCount);
		index = 0;
		// store ids of ships together with their prices
		for (Pair<Integer, Double> entry : prices) {
			// The ship id and its price share one index, so "priceId_3" pairs with "price_3".
			bundle2.putInt("priceId_" + index, entry.first);
			bundle2.putDouble("price_" + index, entry.second);
			++index;
		}
	}
	// endregion

	// region getters
	/**
	 * @return prices of ships in this stock
	 */
	public final PairList<Double> getPrices() {
		return prices;
	}

	/**
	 * @return individual ships in this stock
	 */
	public final PairList<Ship> getShips() {
		return ships;
	}

	/**
	 * @return all manufacturers of ships in this stock
	 */
	public final PairList<Manufacture> getManufacturers() {
		return manufacturers;
	}

	/**
	 * @return {@code true} when this stock has at least one ship, one price and one manufacturer
	 */
	public final boolean isComplete() {
		// All three lists must be non-empty. A stock whose price entries were all skipped on load
		// is incomplete.
		return !ships.isEmpty() && !manufacturers.isEmpty() && !prices.isEmpty();
	}
	// endregion

	// region factory classes
	/**
	 * A factory that creates loaders and builders of instances of {@link ShipStock}.
	 */
	public interface ShipStockFactory {
		/**
		 * Create new instance of {@link ShipStockLoader} that wraps given {@code logger}.
		 *
		 * @param logger logger to use for parsing
		 * @return new instance of {@link ShipStockLoader} using given {@code logger}
		 */
		ShipStockLoader createLoader(Logger logger);

		/**
		 * Create new instance of {@link ShipStockBuilder} initialized with default settings.
		 *
		 * @return new instance of {@link ShipStockBuilder} initialized with default settings
		 */
		ShipStockBuilder createBuilder();
	}

	/**
	 * A builder of {@link ShipStock} instances.
	 * <p>
	 * A builder instance can be initialized with correctly initialized property lists and then used to
	 * construct the associated instance of the stock.
	 */
	public static class ShipStockBuilder {
		/**
		 * Individual ships.
		 */
		private EditableList<Ship> ships;
		/**
		 * Prices of ships.
		 */
		private EditableList<Double> prices;
		/**
		 * Manufacturers of ships.
		 */
		private EditableList<Manufacture> manufacturers;

		/**
		 * Create new instance of builder using given parameters as its initializers.
		 *
		 * @param ships         list to be used for storing ships in this stock
		 * @param prices        list to be used for storing prices of ships in this stock
		 * @param manufacturers list to be used for storing manufacturers of ships of this stock
		 */
		public ShipStockBuilder(
				EditableList<Ship> ships, EditableList<Double> prices, EditableList<Manufacture> manufacturers) {
			this.ships = ships;
			this.prices = prices;
			this.manufacturers = manufacturers;
		}

		/**
		 * @return new instance of {@link ShipStock} using currently specified parameters of this builder
		 */
		public ShipStock build() {
			return new ShipStock(this);
		}

		/**
		 * Add information about particular ship price into the stock.
		 */
		public void addPrice(int id, double price) {
			// Prices are keyed by ship id, not by position.
			prices.insert(id, price);
		}

		/**
		 * Add new individual ship into the stock.
		 */
		public void addShip(Ship ship) {
			ships.insert(ship.getId(), ship);
		}

		/**
		 * Add manufacturer of ships into the stock.
		 */
		public void addManufacturer(Manufacture manufacturer) {
			manufacturers.insert(manufacturer.getId(), manufacturer);
		}

		/**
		 * @param manufacturers list of manufacturers to set as manufacturers in the builder
		 */
		public void setManufacturers(EditableList<Manufacture> manufacturers) {
			// Null or empty input clears the current list in place rather than storing the
			// argument. The field therefore keeps its existing list object.
			if (manufacturers == null || manufacturers.isEmpty()) {
				this.manufacturers.clear();
			} else {
				this.manufacturers = manufacturers;
			}
		}

		/**
		 * @param prices list of prices to set as prices in the builder
		 */
		public void setPrices(EditableList<Double> prices) {
			if (prices == null || prices.isEmpty()) {
				this.prices.clear();
			} else {
				this.prices = prices;
			}
		}

		/**
		 * @param ships list of ships to set as ships in the builder
		 */
		public void setShips(EditableList<Ship> ships) {
			if (ships == null || ships.isEmpty()) {
				this.ships.clear();
			} else {
				this.ships = ships;
			}
		}
	}

	/**
	 * A loader of instances of {@link ShipStock}.
	 */
	public static class ShipStockLoader implements NodeSerializable.NodeDeserializer {
		/**
		 * Loader of individual ships in the stock.
		 */
		private final Ship.ShipLoader shipLoader;
		/**
		 * Factory of instances to be used to create builder of the stock.
		 */
		private final ShipStockFactory stockFactory;

		/**
		 * Create new stock loader.
		 *
		 * @param shipLoader   {@link Ship.ShipLoader} instance to be used for loading individual
		 *                     ships in this stock
		 * @param stockFactory factory instance that provides instance of {@link ShipStockBuilder}
		 */
		public ShipStockLoader(Ship.ShipLoader shipLoader, ShipStockFactory stockFactory) {
			this.shipLoader = shipLoader;
			this.stockFactory = stockFactory;
		}

		/**
		 * @inheritDoc
		 */
		@Override
		public ShipStock readFrom(Bundle2 bundle2) {
			// create destination stock builder
			ShipStockBuilder builder = stockFactory.createBuilder();

			// read loaded ships
			String propertyPrefix;
			String propertyName;
			// The stored count is read through getBoundedInt with a bound of 10000.
			int count = BundleUtils.getBoundedInt(bundle2, "shipCount", 10000);
			// load all ships in the object
			for (int i = 0; i < count; ++i) {
				propertyPrefix = "ship_" + i;
				Ship ship = BundleUtils.getObject(bundle2, propertyPrefix, shipLoader);
				// A ship that fails to load is skipped. The index still advances, so later ships
				// are still read.
				if (ship != null) {
					builder.addShip(ship);
					// For ships sharing a manufacturer, it is inserted again under the same id for
					// each ship.
					builder.addManufacturer(ship.getManufacturer());
				}
			}

			// load prices
			int priceCount = BundleUtils.getBoundedInt(bundle2, "shipPrices", 10000);
			// load all price-mapped ships in the object
			for (int i = 0; i < priceCount; ++i) {
				propertyName = "priceId_" + i;
				// -1 marks a missing id.
				int id = bundle2.getInt(propertyName, -1);

				propertyName = "price_" + i;
				double price = bundle2.getDouble(propertyName, -1);
				// Entries with a missing id or a negative price are dropped, and a missing price
				// reads as -1. A price of 0 is kept.
				if (id != -1 && price >= 0) {
					builder.addPrice(id, price);
				}
			}
			// return created stock
			return builder.build();
		}
	}
	// endregion
}
