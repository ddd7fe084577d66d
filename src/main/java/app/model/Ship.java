package app.model;

import app.storage.bundle.Bundle2;
import app.storage.bundle.BundleUtils;
import app.util.CompareUtil;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;
import app.util.PairList;
import app.util.StringUtil;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class representing a vehicle/ship.
 */
public class Ship implements NodeSerializable {
	/**
	 * Log tag for errors reported by ShipLoader.
	 */
	private static final String TAG = "Q";
	/**
	 * Id of the chassis this ship belongs to.
	 */
	protected final int chassisId;
	/**
	 * String describing size of the ship.
	 */
	protected final String size;
	/**
	 * String describing type of the ship.
	 */
	protected final String type;
	/**
	 * String describing narrowed specialization of the ship.
	 */
	protected final String focus;
	/**
	 * String describing path to the ship in the web database.
	 */
	protected final String urlPath;
	/**
	 * State of the ship production.
	 */
	protected final ProductionStatus prodStatus;
	/**
	 * Note about the ship production.
	 */
	protected final String prodNote;
	/**
	 * Description of the ship.
	 */
	protected final String description;
	/**
	 * Name used to identify the ship.
	 */
	protected final String name;
	/**
	 * Unique identifier of the ship.
	 */
	protected final int id;
	/**
	 * Specification of the ship represented via its dimensions, sizes, rates, speeds etc.
	 */
	protected final PairList specs;
	/**
	 * A {@link URL} address of site containing ship photo.
	 */
	protected final URL imageUrl;
	/**
	 * Manufacturer of the ship.
	 */
	protected final Manufacture manufacturer;
	/**
	 * Configuration of the ships hardpoints.
	 */
	protected final Hardpoints hardpoints;

	// region constructor and initialization
	/**
	 * Create the new ship from given builder.
	 *
	 * @param builder builder that builds the created ship
	 * @throws FormatException when one of the required building attributes was missing
	 */
	protected Ship(ShipBuilder builder) throws FormatException {
		// id and chassisId are not validated. -1 from a missing key in ShipLoader is accepted.
		id = builder.id;
		// Required: name, type, prodStatus, specs, manufacturer and hardpoints. A null in any of
		// them throws FormatException. The other fields may be null.
		name = requireValue(builder.name);
		// Null or empty descriptions become "", so description is never null and writeTo always
		// stores it.
		description = !StringUtil.isNullOrEmpty(builder.description) ? builder.description : "";
		focus = builder.focus;
		type = requireValue(builder.type);
		size = builder.size;
		chassisId = builder.chassisId;
		prodStatus = requireValue(builder.prodStatus);
		prodNote = builder.prodNote;
		// ShipLoader sets specs only through setSpec. The concrete builder must therefore supply
		// the specs list, or construction fails here.
		specs = requireValue(builder.specs);
		urlPath = builder.urlPath;
		imageUrl = builder.imageUrl;
		manufacturer = requireValue(builder.manufacturer);
		hardpoints = requireValue(builder.hardpoints);
	}

	/**
	 * Return given {@code object} when it is not {@code null}.
	 *
	 * @param object    object to return if not {@code null}
	 * @param <V>       type of the tested {@code object}
	 * @return returns the {@code object} if its value is not {@code null}
	 * @throws FormatException when the {@code object} was {@code null}
	 */
	private <V> V requireValue(V object) throws FormatException {
		if (object != null) {
			return object;
		}
		// Thrown without a message. ShipLoader logs it and returns null.
		throw new FormatException();
	}
	// endregion

	// region store
	@Override
	public void writeTo(Bundle2 bundle2, Bundle2.BundleFactory bundleFactory) {
		// save main fields
		bundle2.putInt("id", id);
		// name and type are never null here. Fields below that may be null are written only when
		// present, so ShipLoader reads them back as null.
		bundle2.putString("name", name);
		bundle2.putString("description", description);
		if (focus != null) {
			bundle2.putString("focus", focus);
		}
		bundle2.putString("type", type);
		if (size != null) {
			bundle2.putString("size", size);
		}
		bundle2.putInt("chassisId", chassisId);
		// Stored by enum constant name, not getCode(). Renaming a ProductionStatus constant makes
		// previously stored ships fail to load.
		bundle2.putString("prodStatus", prodStatus.name());
		if (prodNote != null) {
			bundle2.putString("prodNote", prodNote);
		}

		// save specs
		String propertyName;
		// Keys are "spec_0" to "spec_14". ShipLoader reads the same SPEC_INDICES, so both sides
		// change together.
		for (int i : SPEC_INDICES) {
			propertyName = "spec_" + i;
			BundleUtils.putValue(bundle2, propertyName, specs.get(i));
		}

		if (urlPath != null) {
			bundle2.putString("urlPath", urlPath);
		}
		if (imageUrl != null) {
			// save image url string
			String url = imageUrl.toString();
			// Stored as text. ShipLoader rebuilds it with new URL, and a malformed value drops the
			// whole ship.
			bundle2.putString("imageUrl", url);
		}
		BundleUtils.putObject(bundle2, bundleFactory, "manufacturer", manufacturer);
		BundleUtils.putObject(bundle2, bundleFactory, "hardpoints", hardpoints);
	}
	// endregion

	// region getters
	/**
	 * @param index index of spec to get (ordinal value of the spec within the context)
	 * @param <T>   {@link Comparable} for specific type
	 * @return spec with specified {@code index} or {@code null}
	 */
	public <T> Comparable<T> getSpec(int index) {
		// Unchecked cast. A wrong T is not detected here and fails with ClassCastException where
		// the value is used.
		return (Comparable) specs.get(index);
	}

	/**
	 * @return {@link #chassisId}
	 */
	public int getChassisId() {
		return chassisId;
	}

	/**
	 * Get description of the ship in format that can be directly displayed to user.
	 *
	 * @return description of the ship in format that can be directly displayed to user
	 */
	public String getDisplayDescription() {
		// The stored text keeps its ampersand escaping. Only the display getters unescape it.
		return StringUtil.unescapeAmpersand(description);
	}

	/**
	 * @return {@link #focus}
	 */
	public String getFocus() {
		return focus;
	}

	/**
	 * @return {@link #hardpoints}
	 */
	public Hardpoints getHardpoints() {
		return hardpoints;
	}

	/**
	 * @return {@link #id}
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return {@link #imageUrl}
	 */
	public URL getImageUrl() {
		return imageUrl;
	}

	/**
	 * @return {@link #manufacturer}
	 */
	public Manufacture getManufacturer() {
		return manufacturer;
	}

	/**
	 * @return name of the ship
	 * @see #getDisplayName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return {@link #prodNote}
	 */
	public String getProdNote() {
		return prodNote;
	}

	/**
	 * @return {@link #prodStatus}
	 */
	public ProductionStatus getProdStatus() {
		return prodStatus;
	}

	/**
	 * Get name of the ship in format that can be directly displayed to user.
	 *
	 * @return {@link #name} formatted to applicable format for display
	 */
	public String getDisplayName() {
		return StringUtil.unescapeAmpersand(name);
	}

	/**
	 * @return {@link #size}
	 */
	public String getSize() {
		return size;
	}

	/**
	 * @return {@link #type}
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return {@link #urlPath}
	 */
	public String getUrlPath() {
		return urlPath;
	}
	// endregion

	/**
	 * A loader of instances of {@link Ship}.
	 */
	public abstract static class ShipLoader implements NodeSerializable.NodeDeserializer {
		/**
		 * Logger used to log loading errors.
		 */
		private final Logger logger;
		/**
		 * Builder factory wrapped in this loader.
		 */
		private final ShipBuilder.ShipBuilderFactory builderFactory;
		/**
		 * Loader of {@link Hardpoints} instances parsed by this parser.
		 */
		private final Hardpoints.HardpointsDeserializer hardpointsLoader;
		/**
		 * Loader of {@link Manufacture}r instances parsed by this parser.
		 */
		private final Manufacture.ManufactureParser manufacturerLoader;

		/**
		 * Create new ship-loader using given {@link Logger} and {@link ShipBuilder.ShipBuilderFactory} during
		 * the parsing process.
		 *
		 * @param logger              logger to use for logging
		 * @param builderFactory      instance to use for creating instance of {@link  ShipBuilder} used during parsing
		 * @param manufacturerFactory factory of builders used when loading manufacturers
		 */
		public ShipLoader(Logger logger, ShipBuilder.ShipBuilderFactory builderFactory,
				Manufacture.ManufactureBuilder.BuilderFactory manufacturerFactory) {
			this.logger = logger;
			this.builderFactory = builderFactory;
			// prepare loaders
			this.hardpointsLoader = new Hardpoints.HardpointsDeserializer(logger);
			this.manufacturerLoader = new Manufacture.ManufactureParser(logger, manufacturerFactory);
		}

		/**
		 * @inheritDoc
		 */
		@Override
		public Ship readFrom(Bundle2 primitive) {
			// Only MalformedURLException and FormatException are caught. Both yield null, which
			// ShipStockLoader skips.
			try {
				// create builder instance
				ShipBuilder builder = builderFactory.newBuilder();

				// set main description properties
				int value = primitive.getInt("id", -1);
				// A missing id reads as -1 and is not rejected.
				builder.setId(value);

				String str = primitive.getString("name", null);
				builder.setName(str);

				str = primitive.getString("description", null);
				builder.setDescription(str);

				str = primitive.getString("focus", null);
				builder.setFocus(str);

				str = primitive.getString("type", null);
				builder.setType(str);

				str = primitive.getString("size", null);
				builder.setSize(str);

				value = primitive.getInt("chassisId", -1);
				builder.setChassisId(value);

				str = primitive.getString("prodStatus", null);
				// Parsed from the constant name written by writeTo.
				ProductionStatus enumValue = CompareUtil.enumValueOrThrow(ProductionStatus.class, str);
				builder.setProdStatus(enumValue);

				str = primitive.getString("prodNote", null);
				builder.setProdNote(str);

				// load specs
				for (int i : SPEC_INDICES) {
					// A missing key passes null to setSpec for that index.
					Comparable spec = (Comparable) primitive.get("spec_" + i);
					builder.setSpec(i, spec);
				}

				// set url-related information
				str = primitive.getString("urlPath", null);
				builder.setUrlPath(str);

				str = primitive.getString("imageUrl", null);
				// Without a stored URL, imageUrl stays null.
				if (str != null) {
					builder.setImageUrl(new URL(str));
				}

				// set nested objects
				Manufacture manufacturer = BundleUtils.getObject(primitive, "manufacturer", manufacturerLoader);
				// A null manufacturer or hardpoints makes build() throw FormatException, which the
				// catch below handles.
				builder.setManufacturer(manufacturer);
				Hardpoints hardpoints = BundleUtils.getObject(primitive, "hardpoints", hardpointsLoader);
				builder.setHardpoints(hardpoints);

				// return initialized ship
				return builder.build();
			} catch (MalformedURLException e) {
				// A bad image URL rejects the whole ship, not just its image.
				logger.log(LogLevel.ERROR, TAG, "Wrong loaded url: ", e);
				return null;
			} catch (FormatException e) {
				logger.log(LogLevel.ERROR, TAG, "Failed load: ", e);
				return null;
			}
		}
	}

	/**
	 * A builder of instances of {@link Ship}.
	 * <p>
	 * Builders of {@link Ship} instances are able to create various subclasses of {@link Ship}.
	 */
	public abstract static class ShipBuilder {
		/**
		 * Unique identifier of the ship.
		 */
		private int id;
		/**
		 * Name used to identify the ship.
		 */
		private String name;
		/**
		 * Description of the ship.
		 */
		private String description;
		/**
		 * String describing narrowed specialization of the ship.
		 */
		private String focus;
		/**
		 * Note about the ship production.
		 */
		private String prodNote;
		/**
		 * State of the ship production.
		 */
		private ProductionStatus prodStatus;
		/**
		 * String describing type of the ship.
		 */
		private String type;
		/**
		 * A {@link URL} address of site containing ship photo.
		 */
		private URL imageUrl;
		/**
		 * String describing path to the ship in the web database.
		 */
		private String urlPath;
		/**
		 * String describing size of the ship.
		 */
		private String size;

		/**
		 * Hardpoints of the result ship. Required by the Ship constructor.
		 */
		private Hardpoints hardpoints;
		/**
		 * Manufacturer of the result ship. It is required for building a {@link Ship}.
		 */
		private Manufacture manufacturer;
		/**
		 * Specification of the ship represented via its dimensions, sizes, rates, speeds etc.
		 */
		private PairList specs;
		/**
		 * Id of the chassis this ship belongs to.
		 */
		private int chassisId;

		/**
		 * @return instance of {@link Ship} initialized with specified values of this builder
		 * @throws FormatException when one of the required attributes was not specified and thus instance of
		 *                         {@link Ship} cannot be created.
		 */
		public abstract Ship build() throws FormatException;

		/**
		 * @param chassisId ID of chassis associated with built ship instance
		 */
		public ShipBuilder setChassisId(int chassisId) {
			this.chassisId = chassisId;
			return this;
		}

		/**
		 * Set spec value of specified {@code index} into the ship's {@link Ship#specs}.
		 *
		 * @param index index of spec within its context, starting from 0
		 * @param spec  spec-value to set
		 * @param <T>   type of the spec to set
		 */
		public abstract <T extends Comparable<T>> ShipBuilder setSpec(int index, T spec);

		/**
		 * @param prodStatus production status associated with built ship instance
		 */
		public ShipBuilder setProdStatus(ProductionStatus prodStatus) {
			this.prodStatus = prodStatus;
			return this;
		}

		/**
		 * @param hardpoints ship's hardpoint configuration
		 */
		public ShipBuilder setHardpoints(Hardpoints hardpoints) {
			this.hardpoints = hardpoints;
			return this;
		}

		/**
		 * @param manufacturer manufacturer of ship built via this builder
		 */
		public ShipBuilder setManufacturer(Manufacture manufacturer) {
			this.manufacturer = manufacturer;
			return this;
		}

		/**
		 * @param specs specs of ship
		 */
		public ShipBuilder setSpecs(PairList specs) {
			this.specs = specs;
			return this;
		}

		/**
		 * @param description description of ship built via this builder
		 */
		public ShipBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		/**
		 * @param imageUrl image url of the ship built via this builder
		 */
		public ShipBuilder setImageUrl(URL imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		/**
		 * @param id ID of the ship
		 */
		public ShipBuilder setId(int id) {
			this.id = id;
			return this;
		}

		/**
		 * @param focus ship's focus
		 */
		public ShipBuilder setFocus(String focus) {
			this.focus = focus;
			return this;
		}

		/**
		 * @param name name of the ship
		 */
		public ShipBuilder setName(String name) {
			this.name = name;
			return this;
		}

		/**
		 * @param prodNote production note associated with ship built via this builder
		 */
		public ShipBuilder setProdNote(String prodNote) {
			this.prodNote = prodNote;
			return this;
		}

		/**
		 * @param size size of the ship
		 */
		public ShipBuilder setSize(String size) {
			this.size = size;
			return this;
		}

		/**
		 * @param type type of the ship
		 */
		public ShipBuilder setType(String type) {
			this.type = type;
			return this;
		}

		/**
		 * @param urlPath URL path of the ship
		 */
		public ShipBuilder setUrlPath(String urlPath) {
			this.urlPath = urlPath;
			return this;
		}

		/**
		 * A factory for instances of {@link ShipBuilder}.
		 */
		public interface ShipBuilderFactory {
			/**
			 * @return instance of {@link ShipBuilder}, that is used to create instance of {@link Ship} or one of its
			 * subclass.
			 */
			ShipBuilder newBuilder();
		}
	}

	/**
	 * An enumeration of supported ship production states.
	 */
	public enum ProductionStatus {
		/**
		 * Codes currently equal ordinal order. Persistence uses name(), not the code.
		 */
		FLIGHT_READY(0),
		READY(1),
		IN_PRODUCTION(2),
		IN_CONCEPT(3),
		PLANNED(4);

		/**
		 * Constant numeric code of this state.
		 */
		private final int code;

		ProductionStatus(int code) {
			this.code = code;
		}

		/**
		 * @return constant numeric code of this state.
		 */
		public int getCode() {
			return code;
		}
	}

	/**
	 * Return ID of given ship object, or {@code -1} for {@code null}.
	 */
	public static int idOf(Ship ship) {
		// -1 also matches a ship loaded without a stored id, so it cannot tell null from that
		// case.
		return ship != null? ship.getId() : -1;
	}

	/**
	 * Return ID of manufacturer of given ship object, or {@code -1} for {@code null}.
	 */
	public static int manufacturerIdOf(Ship ship) {
		// getManufacturer() is never null for a built Ship, because the constructor requires it.
		return ship != null? ship.getManufacturer().getId() : -1;
	}

	/**
	 * Indices of spec values.
	 * @see #defaultSpecValue(int)
	 */
	public static final int[] SPEC_INDICES = {
			// double values
			0,
			1,
			2,
			// int values
			3,
			4,
			5,
			6,
			7,
			8,
			// double values
			9,
			10,
			11,
			12,
			13,
			14,
	};

	/**
	 * Provide default value of the spec with given {@code index}.
	 * @return default value of the spec with specified {@code index}
	 */
	public static Object defaultSpecValue(int index) {
		// Groups must agree with SPEC_INDICES: 0–2 and 9–14 are doubles, 3–8 are ints. Example:
		// index 4 gives Integer 0, index 10 gives Double 0.0.
		switch (index) {
			case 0:
			case 1:
			case 2:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				// doubles
				return 0.0;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				// ints
				return 0;
			// Indices outside SPEC_INDICES give a String rather than a number.
			default:
				// unknown spec
				return "";
		}
	}
}
