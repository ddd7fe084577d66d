/*
 * Builds the buyback URL for the pledge id set beforehand: id 42 gives path /pledge/buyback/42,
 * and an id never set gives /pledge/buyback/0.
 */
package app.loader;

import app.util.Logger;

import java.net.URL;

public final class BuybackUrlBuilder {
	private int pledgeId;

	private final ApiUrlBuilder urlBuilder;

	public BuybackUrlBuilder(Logger logger) {
		urlBuilder = new ApiUrlBuilder(logger);
	}

	public URL build() {
		final String path = "/pledge/buyback/" + pledgeId;
		urlBuilder.setPath(path);
		return urlBuilder.build();
	}

	public void setPledgeId(int pledgeId) {
		this.pledgeId = pledgeId;
	}
}
