/*
 * Abstracts a source of trade items that can fail with IOException, plus a factory producing such
 * sources.
 */
package app.search;

import app.model.TradeItem;

import java.io.IOException;
import java.util.List;

public interface UpgradeSource {
	List<TradeItem> loadUpgrades() throws IOException;
	
	public interface UpgradeSourceFactory {
		UpgradeSource createSource();
	}
	
}
