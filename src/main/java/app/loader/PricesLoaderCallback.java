/*
 * Parses the ship prices response body with a parser from the loader's factory and reports the
 * data or a failure to the caller's callback. Unlike the matrix path, nothing is stored on the
 * loader, so each fetch parses anew.
 */
package app.loader;

import app.cache.loader.ResultListener;
import app.constants.MsrpXmlParser;
import app.util.LogLevel;

import java.net.URL;

class PricesLoaderCallback implements ResultListener<URL, String> {
	final ShipLoader loader;
	final CachingLoader.PricesCallback callback;

	PricesLoaderCallback(ShipLoader that, CachingLoader.PricesCallback callback) {
		loader = that;
		this.callback = callback;
	}

	@Override
	public void onFailure(URL key, int errorCode) {
		callback.onShipPricesLoadFailed(errorCode);
	}

	@Override
	public void onSuccess(URL key, String body) {
		MsrpXmlParser parser = loader.msrpParserFactory.create();
		MsrpXmlParser.MsrpData data = null;
		try {
			data = parser.parse(body);
		} catch (app.json.JsonException e) {
			loader.context.log(LogLevel.ERROR, ShipLoader.TAG2, "Failed parse ship prices: ", e);
		}

		if (data != null) {
			callback.onShipPricesLoaded(data);
		} else {
			// Status 4 marks a body that failed to parse.
			callback.onShipPricesLoadFailed(4);
		}
	}
}
