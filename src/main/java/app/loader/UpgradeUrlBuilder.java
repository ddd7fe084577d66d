/*
 * Builds an upgrade URL from a trade item's URL path: path X gives /pledge/Upgrades/X. A null or
 * empty name yields null without logging.
 */
package app.loader;

import app.model.TradeItem;
import app.util.Logger;
import app.util.StringUtil;

import java.net.URL;

public final class UpgradeUrlBuilder {
	private String name;

	private final ApiUrlBuilder urlBuilder;

	public UpgradeUrlBuilder(Logger logger) {
		urlBuilder = new ApiUrlBuilder(logger);
	}

	public URL build() {
		if (StringUtil.isNullOrEmpty(name))
			return null;
		final String path = "/pledge/Upgrades/" + name;
		urlBuilder.setPath(path);
		return urlBuilder.build();
	}

	public void setUpgrade(TradeItem upgrade) {
		name = upgrade.getUrlPath();
	}
}
