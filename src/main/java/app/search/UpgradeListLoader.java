/*
 * Loads trade items through an UpgradesLoader created for the Builder's url with its logger, ship
 * collection and API config. Each createSource call builds a new loader. loadUpgrades calls run()
 * directly, then reads the loader's status and list, and either returns the list or throws
 * IOException.
 */
package app.search;

import app.cache.store.ShipCollection;
import app.loader.ApiConfig;
import app.model.TradeItem;
import app.remote.source.UpgradesLoader;
import app.util.Logger;

import java.io.IOException;
import java.util.List;

public final class UpgradeListLoader implements UpgradeSource {
	private final UpgradesLoader loader;

	private UpgradeListLoader(Builder builder) {
		UpgradesLoader.Builder loaderBuilder = new UpgradesLoader.Builder(
				builder.context, builder.options, builder.client);
		// forceRefresh is passed on as the loader's verbose flag; it is false unless
		// setForceRefresh(true) is called before createSource.
		loaderBuilder.setVerbose(builder.forceRefresh);
		this.loader = loaderBuilder.create(builder.url);
	}

	@Override
	public List<TradeItem> loadUpgrades() throws IOException {
		this.loader.run();
		// status 0 means the load finished successfully
		if(this.loader.getStatus() == 0) {
			List<TradeItem> upgrades = this.loader.getUpgrades();
			if(upgrades != null) {
				return upgrades;
			}
		}
		throw new IOException("Failed load RSI upgrades");
	}

	public static final class Builder 
			implements UpgradeSourceFactory {
		private final Logger context;
		private final ShipCollection options;
		private final ApiConfig client;
		private final String url;
		private boolean forceRefresh;
		
		public Builder(Logger context, ShipCollection metadata, 
				ApiConfig client, String url) {
			this.context = context;
			this.options = metadata;
			this.client = client;
			this.url = url;
		}

		@Override
		public UpgradeSource createSource() {
			return new UpgradeListLoader(this);
		}

		public void setForceRefresh(boolean forceRefresh) {
			this.forceRefresh = forceRefresh;
		}
	}

}
