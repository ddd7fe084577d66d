/*
 * Immutable manufacturer record holding an id, name, code and icon URL. It is built through a
 * mutable builder whose values the constructor validates, and it is serialized to and from a
 * Bundle2. Ordering, equality and hash use the id alone. ManufactureParser reads the four bundle
 * keys back; when a field is missing or the URL is malformed, it logs and returns null.
 */
package app.model;

import app.storage.bundle.Bundle2;
import app.util.CompareUtil;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;
import app.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class Manufacture implements Comparable<Manufacture>, NodeSerializable {
	private static final String TAG = Manufacture.class.getSimpleName();

	protected final int id;
	protected final String name;
	protected final String code;
	protected final URL iconUrl;

	protected Manufacture(ManufactureBuilder builder) throws FormatException {
		// Only -1 is rejected, which is the parser's default for a missing id. A builder whose id
		// was never set keeps 0 and passes.
		if (builder.id == -1)
			throw new FormatException("Manufacture id is not valid");
		if (builder.name == null  || builder.name.isEmpty())
			throw new FormatException("Manufacture name is empty");
		if (builder.code == null  || builder.code.isEmpty())
			throw new FormatException("Manufacture code is empty");
		if (builder.iconUrl == null)
			throw new FormatException("Manufacture icon url is null");

		this.id = builder.id;
		this.name = builder.name;
		this.code = builder.code;
		this.iconUrl = builder.iconUrl;
	}

	@Override
	public int compareTo(Manufacture other) {
		return CompareUtil.compareInts(id, other.id);
	}

	@Override
	public boolean equals(Object obj) {
		// Two manufacturers with the same id are equal even when their names differ, which matches
		// hashCode returning the id.
		return obj instanceof Manufacture && compareTo((Manufacture) obj) == 0;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public URL getIconUrl() {
		return iconUrl;
	}

	/**
	 * The name is stored raw. This accessor passes it through StringUtil.unescapeAmpersand, while
	 * toString returns it unchanged.
	 */
	public String getSafeName() {
		return StringUtil.unescapeAmpersand(name);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public void writeTo(Bundle2 bundle, Bundle2.BundleFactory factory) {
		bundle.putInt("id", id);
		bundle.putString("name", name);
		bundle.putString("code", code);
		bundle.putString("iconUrl", iconUrl.toString());
	}

	public static class ManufactureBuilder {
		public static final BuilderFactory FACTORY = new ManufactureBuilderFactory();

		public interface BuilderFactory {
			ManufactureBuilder create();
		}

		private int id;
		private String name, code;
		private URL iconUrl;

		public Manufacture build() throws FormatException {
			return new Manufacture(this);
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setIconUrl(URL iconUrl) {
			this.iconUrl = iconUrl;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static class ManufactureParser implements NodeSerializable.NodeDeserializer {
		private final Logger logger;
		private final ManufactureBuilder.BuilderFactory factory;

		public ManufactureParser(Logger logger, ManufactureBuilder.BuilderFactory factory) {
			this.logger = logger;
			this.factory = factory;
		}

		@Override
		public Manufacture readFrom(Bundle2 bundle) {
			try {
				ManufactureBuilder builder = factory.create();
				// Missing keys fall back to -1 or null, and the constructor then rejects them with
				// FormatException.
				builder.setId(bundle.getInt("id", -1));
				builder.setName(bundle.getString("name", null));
				builder.setCode(bundle.getString("code", null));
				String url = bundle.getString("iconUrl", null);
				if (url != null)
					builder.setIconUrl(new URL(url));
				return builder.build();
			} catch (MalformedURLException e) {
				logger.log(LogLevel.ERROR, TAG, "Wrong loaded url: ", e);
			} catch (FormatException e) {
				logger.log(LogLevel.ERROR, TAG, "Failed load: ", e);
			}
			return null;
		}
	}
}
